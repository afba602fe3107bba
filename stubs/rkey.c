/*
 * Stand-in for the Windows registry DLL behind RKey's native methods and for the native side of
 * com.ms.dll.DllLib. The registry is a folder tree under $REGISTRY_ROOT: a key is the folder
 * <root>/<key>, with the key's "\" read as "/"; a value is a file in its key's folder whose text,
 * less one trailing newline, is the value. A Java int can't hold a 64-bit address, so a string
 * goes back to Java as a 1-based handle into the table of strings handed out, kept for the life
 * of the process.
 */
#include <jni.h>
#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

static char **handed;
static int handedCount;

static jint hand(char *text)
{
	handed = realloc(handed, (handedCount + 1) * sizeof *handed);
	handed[handedCount++] = text;
	return handedCount;
}

static void keyPath(JNIEnv *env, jstring root, jstring key, char *path, size_t size)
{
	const char *top = getenv("REGISTRY_ROOT");
	const char *r = (*env)->GetStringUTFChars(env, root, NULL);
	const char *k = (*env)->GetStringUTFChars(env, key, NULL);
	char *p;

	snprintf(path, size, "%s/%s/%s", top ? top : ".", r, k);
	for (p = path; *p; p++)
		if (*p == '\\')
			*p = '/';
	(*env)->ReleaseStringUTFChars(env, root, r);
	(*env)->ReleaseStringUTFChars(env, key, k);
}

static int isDir(const char *path)
{
	struct stat st;

	return stat(path, &st) == 0 && S_ISDIR(st.st_mode);
}

JNIEXPORT jboolean JNICALL Java_RKey_RegKeyExists(JNIEnv *env, jclass cls, jstring root, jstring key)
{
	char path[4096];

	keyPath(env, root, key, path, sizeof path);
	return isDir(path);
}

JNIEXPORT jint JNICALL Java_RKey_RegKeyList(JNIEnv *env, jclass cls, jstring root, jstring key)
{
	char path[4096], sub[8192];
	char *names = calloc(1, 1);
	size_t len = 0;
	struct dirent *entry;
	DIR *dir;

	keyPath(env, root, key, path, sizeof path);
	dir = opendir(path);
	while (dir && (entry = readdir(dir)) != NULL) {
		snprintf(sub, sizeof sub, "%s/%s", path, entry->d_name);
		if (!strcmp(entry->d_name, ".") || !strcmp(entry->d_name, "..") || !isDir(sub))
			continue;
		names = realloc(names, len + strlen(entry->d_name) + 2);
		len += sprintf(names + len, "%s%s", len ? ";" : "", entry->d_name);
	}
	if (dir)
		closedir(dir);
	return hand(names);
}

JNIEXPORT jint JNICALL Java_RKey_RegKeyGetValue(JNIEnv *env, jclass cls, jstring root, jstring key, jstring value)
{
	char path[4096], file[8192];
	const char *v = (*env)->GetStringUTFChars(env, value, NULL);
	char *text;
	long len;
	FILE *f;

	keyPath(env, root, key, path, sizeof path);
	snprintf(file, sizeof file, "%s/%s", path, v);
	(*env)->ReleaseStringUTFChars(env, value, v);
	if (isDir(file) || (f = fopen(file, "rb")) == NULL)
		return 0;
	fseek(f, 0, SEEK_END);
	len = ftell(f);
	rewind(f);
	text = malloc(len + 1);
	len = fread(text, 1, len, f);
	fclose(f);
	if (len > 0 && text[len - 1] == '\n')
		len--;
	text[len] = '\0';
	return hand(text);
}

JNIEXPORT jstring JNICALL Java_com_ms_dll_DllLib_ptrToStringAnsi(JNIEnv *env, jclass cls, jint ptr)
{
	return ptr ? (*env)->NewStringUTF(env, handed[ptr - 1]) : NULL;
}
