/*
 * Stand-in for the cocos2d-x game's native side (libcocos2dlua): receives the audio folder and
 * file name that GaussRecorderActivity reports, prints them and keeps them for audioFile().
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char audio_path[1024];
static char audio_name[256];

static void keep(JNIEnv *env, jstring value, char *dest, size_t size, const char *what)
{
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(dest, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    printf("game: %s %s\n", what, dest);
    fflush(stdout);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_recorder_GaussRecorderActivity_returnAudioPath
  (JNIEnv *env, jclass cls, jstring path)
{
    keep(env, path, audio_path, sizeof audio_path, "audio path");
}

JNIEXPORT void JNICALL Java_org_cocos2dx_recorder_GaussRecorderActivity_returnAudioName
  (JNIEnv *env, jclass cls, jstring name)
{
    keep(env, name, audio_name, sizeof audio_name, "audio name");
}

JNIEXPORT jstring JNICALL Java_org_cocos2dx_lua_Carema_audioFile(JNIEnv *env, jclass cls)
{
    char file[1300];
    snprintf(file, sizeof file, "%s/%s", audio_path, audio_name);
    return (*env)->NewStringUTF(env, file);
}
