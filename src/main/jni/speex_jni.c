/*
 * JNI glue of org.cocos2dx.speex.encode.Speex over libspeex: a narrowband encoder and decoder,
 * shared by the process (a recorder and a player may use them at once) and freed when the last
 * open() is closed.
 */
#include <jni.h>
#include <pthread.h>
#include <speex/speex.h>

static pthread_mutex_t codec_lock = PTHREAD_MUTEX_INITIALIZER;
static int codec_open = 0;
static SpeexBits ebits, dbits;
static void *enc_state;
static void *dec_state;
static int enc_frame_size;
static int dec_frame_size;

JNIEXPORT jint JNICALL Java_org_cocos2dx_speex_encode_Speex_open
  (JNIEnv *env, jobject obj, jint compression)
{
    int quality = compression;
    pthread_mutex_lock(&codec_lock);
    if (codec_open++ != 0) {
        pthread_mutex_unlock(&codec_lock);
        return 0;
    }
    speex_bits_init(&ebits);
    speex_bits_init(&dbits);
    enc_state = speex_encoder_init(&speex_nb_mode);
    dec_state = speex_decoder_init(&speex_nb_mode);
    speex_encoder_ctl(enc_state, SPEEX_SET_QUALITY, &quality);
    speex_encoder_ctl(enc_state, SPEEX_GET_FRAME_SIZE, &enc_frame_size);
    speex_decoder_ctl(dec_state, SPEEX_GET_FRAME_SIZE, &dec_frame_size);
    pthread_mutex_unlock(&codec_lock);
    return 0;
}

JNIEXPORT jint JNICALL Java_org_cocos2dx_speex_encode_Speex_getFrameSize
  (JNIEnv *env, jobject obj)
{
    return codec_open ? enc_frame_size : 0;
}

/* Encodes size samples of lin from offset, a whole frame at a time; returns the bytes written. */
JNIEXPORT jint JNICALL Java_org_cocos2dx_speex_encode_Speex_encode
  (JNIEnv *env, jobject obj, jshortArray lin, jint offset, jbyteArray encoded, jint size)
{
    jshort buffer[enc_frame_size];
    jbyte output[2048];
    int i, nbytes, max = (*env)->GetArrayLength(env, encoded);

    if (!codec_open)
        return 0;
    speex_bits_reset(&ebits);
    for (i = 0; i + enc_frame_size <= size; i += enc_frame_size) {
        (*env)->GetShortArrayRegion(env, lin, offset + i, enc_frame_size, buffer);
        speex_encode_int(enc_state, buffer, &ebits);
    }
    nbytes = speex_bits_write(&ebits, (char *) output, max < 2048 ? max : 2048);
    (*env)->SetByteArrayRegion(env, encoded, 0, nbytes, output);
    return nbytes;
}

/* Decodes size bytes of encoded into lin, frame after frame while lin has room; returns the
 * samples written. */
JNIEXPORT jint JNICALL Java_org_cocos2dx_speex_encode_Speex_decode
  (JNIEnv *env, jobject obj, jbyteArray encoded, jshortArray lin, jint size)
{
    jbyte buffer[size > 0 ? size : 1];
    jshort output[dec_frame_size];
    int samples = 0, max = (*env)->GetArrayLength(env, lin);

    if (!codec_open || size <= 0)
        return 0;
    (*env)->GetByteArrayRegion(env, encoded, 0, size, buffer);
    speex_bits_read_from(&dbits, (char *) buffer, size);
    while (samples + dec_frame_size <= max && speex_bits_remaining(&dbits) > 0
            && speex_decode_int(dec_state, &dbits, output) == 0) {
        (*env)->SetShortArrayRegion(env, lin, samples, dec_frame_size, output);
        samples += dec_frame_size;
    }
    return samples;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_speex_encode_Speex_close
  (JNIEnv *env, jobject obj)
{
    pthread_mutex_lock(&codec_lock);
    if (codec_open > 0 && --codec_open == 0) {
        speex_bits_destroy(&ebits);
        speex_bits_destroy(&dbits);
        speex_encoder_destroy(enc_state);
        speex_decoder_destroy(dec_state);
    }
    pthread_mutex_unlock(&codec_lock);
}
