/*
 * Stand-in for the script engine's two native libraries, libc++_shared.so and libkonyjsvm.so,
 * which can't be had here. It is empty: NativeLibLoader only loads them (System.loadLibrary) on a
 * protected build; the engine's work is done by the KonyJSVM stand-in
 * (stubs/com/solvavo/vmintf/KonyJSVM). android-prep.sh builds this file under both names into
 * target/native, which surefire puts on java.library.path.
 */
