/**
 * Each null-valued key gets its own instance. Only instanceof checks recognise it.
 */
class NullValue
{
    // our class is represented as a hash
    // but hashtables do not allow null values
    // so we use this to represent null
}
