/*
 * Stand-in for the missing native font converter libftftottf.android.so used by
 * com.velnera.jni.ftftottfJNI. It does no conversion: it copies the font through unchanged, so that
 * ftf_to_ttf runs whole and writes a file equal to its input (plus the 4-byte glyph total, which
 * ttfGetLoca places past the end of the copy so that it does not overwrite the header).
 *
 *   ttfInitFTF     keeps a copy of the bytes, returns a non-zero handle (0 on failure)
 *   ttfGetTables   returns the whole file
 *   ttfGetGlyphNum 0, so the glyph loop does not run
 *   ttfGetGlyf     0, with glyf_len[0] = 0
 *   ttfGetLoca     an empty array; loca_ofs[0] = loca_ofs[1] = file length
 *   ttfDoneFTF     frees the copy
 *
 * Built by the pom: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *   -o target/native/libftftottf.android.so stubs/jni/ftftottf.c
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

#define MAX_FONTS 16

typedef struct {
	unsigned char *data;
	jsize length;
} font_slot;

/* handle = slot index + 1; a slot is free while its data is NULL */
static font_slot slots[MAX_FONTS];
static pthread_mutex_t slots_lock = PTHREAD_MUTEX_INITIALIZER;

/* returns the slot of a valid handle, or NULL; call with slots_lock held */
static font_slot *slot_of(jint handle)
{
	if (handle < 1 || handle > MAX_FONTS)
		return NULL;
	if (slots[handle - 1].data == NULL)
		return NULL;
	return &slots[handle - 1];
}

static jbyteArray new_byte_array(JNIEnv *env, const unsigned char *bytes, jsize length)
{
	jbyteArray array = (*env)->NewByteArray(env, length);
	if (array != NULL && length > 0)
		(*env)->SetByteArrayRegion(env, array, 0, length, (const jbyte *) bytes);
	return array;
}

JNIEXPORT jint JNICALL Java_com_velnera_jni_ftftottfJNI_ttfInitFTF(JNIEnv *env, jobject self, jbyteArray data)
{
	jsize length;
	unsigned char *copy;
	jint handle = 0;
	int i;

	if (data == NULL)
		return 0;
	length = (*env)->GetArrayLength(env, data);
	if (length <= 0)
		return 0;
	copy = (unsigned char *) malloc((size_t) length);
	if (copy == NULL)
		return 0;
	(*env)->GetByteArrayRegion(env, data, 0, length, (jbyte *) copy);
	if ((*env)->ExceptionCheck(env)) {
		free(copy);
		return 0;
	}

	pthread_mutex_lock(&slots_lock);
	for (i = 0; i < MAX_FONTS; i++) {
		if (slots[i].data == NULL) {
			slots[i].data = copy;
			slots[i].length = length;
			handle = i + 1;
			break;
		}
	}
	pthread_mutex_unlock(&slots_lock);

	if (handle == 0)
		free(copy);
	return handle;
}

JNIEXPORT void JNICALL Java_com_velnera_jni_ftftottfJNI_ttfDoneFTF(JNIEnv *env, jobject self, jint handle)
{
	font_slot *slot;
	unsigned char *data = NULL;

	pthread_mutex_lock(&slots_lock);
	slot = slot_of(handle);
	if (slot != NULL) {
		data = slot->data;
		slot->data = NULL;
		slot->length = 0;
	}
	pthread_mutex_unlock(&slots_lock);
	free(data);
}

JNIEXPORT jint JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetGlyf(JNIEnv *env, jobject self, jint handle,
		jbyteArray glyf, jintArray glyf_len)
{
	jint zero = 0;

	/* no glyph data: the tables already hold the whole font */
	if (glyf_len != NULL && (*env)->GetArrayLength(env, glyf_len) > 0)
		(*env)->SetIntArrayRegion(env, glyf_len, 0, 1, &zero);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetGlyphNum(JNIEnv *env, jobject self, jint handle)
{
	return 0;
}

JNIEXPORT jbyteArray JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetLoca(JNIEnv *env, jobject self, jint handle,
		jintArray loca_ofs)
{
	font_slot *slot;
	jint ofs[2] = { 0, 0 };

	pthread_mutex_lock(&slots_lock);
	slot = slot_of(handle);
	if (slot != NULL) {
		/* past the end of the copied file, so the 4-byte total is appended, not written over the header */
		ofs[0] = slot->length;
		ofs[1] = slot->length;
	}
	pthread_mutex_unlock(&slots_lock);

	if (loca_ofs != NULL) {
		jsize n = (*env)->GetArrayLength(env, loca_ofs);
		(*env)->SetIntArrayRegion(env, loca_ofs, 0, n < 2 ? n : 2, ofs);
	}
	return (*env)->NewByteArray(env, 0);
}

JNIEXPORT jbyteArray JNICALL Java_com_velnera_jni_ftftottfJNI_ttfGetTables(JNIEnv *env, jobject self, jint handle,
		jint platform)
{
	font_slot *slot;
	jbyteArray result;

	pthread_mutex_lock(&slots_lock);
	slot = slot_of(handle);
	if (slot == NULL) {
		pthread_mutex_unlock(&slots_lock);
		return (*env)->NewByteArray(env, 0);
	}
	result = new_byte_array(env, slot->data, slot->length);
	pthread_mutex_unlock(&slots_lock);
	return result;
}
