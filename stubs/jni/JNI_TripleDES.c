/* Stand-in for the native library libJNI_TripleDES that SessionInitializer loads: the quote
 * library declares no native method, so the library only has to exist. The pom builds it with gcc
 * into target/native. */
int JNI_TripleDES_loaded = 1;
