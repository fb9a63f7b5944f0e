#!/bin/bash
# Builds the native stand-in libixrorel-ffmepg.so into $1 (target/native) with gcc and the JDK's jni.h.
set -e
out=$1; mkdir -p "$out"
src=$(dirname "$0")/ixrorel-ffmepg.c
[ "$out/libixrorel-ffmepg.so" -nt "$src" ] && exit 0
jh=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$out/libixrorel-ffmepg.so" "$src" -lm
