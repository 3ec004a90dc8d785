/*
 * Stand-in for libgcode_viewer, the native G-code renderer (not here): it draws nothing. Per
 * viewer handle it keeps the load and GL state that GcodeViewerPlugin drives: a CPU parse counts
 * the file's G0/G1 moves into a pending mesh, a commit moves that mesh into place, a cancel drops
 * pending work, and the GL calls record what they were given. One mutex guards the state, which
 * the parse and GL threads share.
 */
#include <jni.h>
#include <ctype.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct viewer_state {
    jlong handle;
    long pending_moves;   /* -1 when no mesh is pending */
    long committed_moves; /* -1 when no mesh is in place */
    unsigned long load_generation; /* bumped by a cancel, so that a parse under way is dropped */
    int gl_ready;
    int width;
    int height;
    struct viewer_state *next;
} viewer_state;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static viewer_state *viewers;

/* Called with lock held; makes the state of a handle on first use. */
static viewer_state *state_for(jlong handle) {
    viewer_state *state;
    for (state = viewers; state != NULL; state = state->next) {
        if (state->handle == handle) return state;
    }
    state = calloc(1, sizeof(viewer_state));
    if (state == NULL) return NULL;
    state->handle = handle;
    state->pending_moves = -1;
    state->committed_moves = -1;
    state->next = viewers;
    viewers = state;
    return state;
}

static unsigned long current_generation(jlong handle) {
    pthread_mutex_lock(&lock);
    viewer_state *state = state_for(handle);
    unsigned long generation = state == NULL ? 0 : state->load_generation;
    pthread_mutex_unlock(&lock);
    return generation;
}

/* A move is a G0 or G1 word (G00, g1 ...) at the start of the line, before any comment. */
static int is_move(const char *line) {
    while (isspace((unsigned char) *line)) line++;
    if (*line == 'N' || *line == 'n') { /* line number */
        line++;
        while (isdigit((unsigned char) *line)) line++;
        while (isspace((unsigned char) *line)) line++;
    }
    if (*line != 'G' && *line != 'g') return 0;
    line++;
    while (*line == '0') line++;
    if (*line == '1') line++;
    else if (!isdigit((unsigned char) line[-1])) return 0;
    return !isdigit((unsigned char) *line) && *line != '.';
}

JNIEXPORT jboolean JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeParseGcodeCpu(JNIEnv *env, jclass cls, jlong handle,
                                                            jstring path) {
    if (path == NULL) return JNI_FALSE;
    const char *file_name = (*env)->GetStringUTFChars(env, path, NULL);
    if (file_name == NULL) return JNI_FALSE;
    FILE *file = fopen(file_name, "r");
    (*env)->ReleaseStringUTFChars(env, path, file_name);
    if (file == NULL) return JNI_FALSE;

    unsigned long generation = current_generation(handle);
    char line[4096];
    long moves = 0, lines = 0;
    int cancelled = 0;
    while (!cancelled && fgets(line, sizeof line, file) != NULL) {
        size_t length = strlen(line);
        int complete = length > 0 && line[length - 1] == '\n';
        if (is_move(line)) moves++;
        /* The rest of an overlong line is no new line. */
        while (!complete && fgets(line, sizeof line, file) != NULL) {
            length = strlen(line);
            complete = length > 0 && line[length - 1] == '\n';
        }
        if ((++lines & 1023) == 0) cancelled = current_generation(handle) != generation;
    }
    int read_error = ferror(file);
    fclose(file);
    if (read_error) return JNI_FALSE;

    pthread_mutex_lock(&lock);
    viewer_state *state = state_for(handle);
    int kept = state != NULL && state->load_generation == generation;
    if (kept) state->pending_moves = moves;
    pthread_mutex_unlock(&lock);
    return kept ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeCommitPendingMesh(JNIEnv *env, jclass cls,
                                                                jlong handle) {
    pthread_mutex_lock(&lock);
    viewer_state *state = state_for(handle);
    int committed = state != NULL && state->pending_moves >= 0;
    if (committed) {
        state->committed_moves = state->pending_moves;
        state->pending_moves = -1;
    }
    pthread_mutex_unlock(&lock);
    return committed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeCancelPendingLoad(JNIEnv *env, jclass cls,
                                                                jlong handle) {
    pthread_mutex_lock(&lock);
    viewer_state *state = state_for(handle);
    if (state != NULL) {
        state->load_generation++;
        state->pending_moves = -1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeSetupGL(JNIEnv *env, jclass cls, jlong handle) {
    pthread_mutex_lock(&lock);
    viewer_state *state = state_for(handle);
    if (state != NULL) state->gl_ready = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeSetViewport(JNIEnv *env, jclass cls, jlong handle,
                                                          jint width, jint height) {
    pthread_mutex_lock(&lock);
    viewer_state *state = state_for(handle);
    if (state != NULL) {
        state->width = width;
        state->height = height;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeRender(JNIEnv *env, jclass cls, jlong handle) {
}

/* The mesh in place lives in GL buffers, so it goes with the GL resources. */
JNIEXPORT void JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeReleaseGlResources(JNIEnv *env, jclass cls,
                                                                 jlong handle) {
    pthread_mutex_lock(&lock);
    viewer_state *state = state_for(handle);
    if (state != NULL) {
        state->gl_ready = 0;
        state->committed_moves = -1;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL
Java_com_telsarix_app_GcodeViewerPlugin_nativeNeedsContinuousRender(JNIEnv *env, jclass cls,
                                                                    jlong handle) {
    return JNI_FALSE;
}
