/*
 * Stand-in for the native face engine (libface behind com.velvotec.face.NativeFaceApi), which can't be had.
 * init hands out an engine handle; decryptModel decodes nothing: it answers an empty model so that the engine
 * counts as loaded; writeFrameInputBuffer writes the engine's answer for an RGB frame into the direct result
 * buffer: 1 (a real person) when the frame has contrast, 0 for a flat frame, -1 for bad input.
 * In mode 1 the answer is the frame's mean brightness (0..255) instead.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

JNIEXPORT jlong JNICALL Java_com_velvotec_face_NativeFaceApi_init(JNIEnv *env, jclass cls, jobject context) {
    return (jlong) (intptr_t) calloc(1, 16);
}

JNIEXPORT jbyteArray JNICALL Java_com_velvotec_face_NativeFaceApi_decryptModel(JNIEnv *env, jclass cls, jlong instance,
        jstring name, jobject assets) {
    return instance ? (*env)->NewByteArray(env, 0) : NULL;
}

JNIEXPORT void JNICALL Java_com_velvotec_face_NativeFaceApi_writeFrameInputBuffer(JNIEnv *env, jclass cls, jlong instance,
        jobject out, jbyteArray frame, jint width, jint height, jint mode) {
    jint *answer = (jint *) (*env)->GetDirectBufferAddress(env, out);
    if (answer == NULL) {
        return;
    }
    jsize length = frame ? (*env)->GetArrayLength(env, frame) : 0;
    if (!instance || width <= 0 || height <= 0 || length < width * height * 3) {
        *answer = -1;
        return;
    }
    jbyte *rgb = (*env)->GetByteArrayElements(env, frame, NULL);
    long long sum = 0;
    int min = 255, max = 0;
    for (jsize i = 0; i < width * height * 3; i++) {
        int v = (unsigned char) rgb[i];
        sum += v;
        if (v < min) min = v;
        if (v > max) max = v;
    }
    (*env)->ReleaseByteArrayElements(env, frame, rgb, JNI_ABORT);
    *answer = mode == 1 ? (jint) (sum / (width * height * 3)) : (max - min > 32 ? 1 : 0);
}
