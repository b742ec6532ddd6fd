#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): copies the sources that compile,
# unpacks the AARs onto the class paths and lets aapt make R and the resource table.
# Usage: build/prepare.sh <target dir> <framework-res.apk>
set -euo pipefail
T=$1; FW=$2; B=$(pwd)

# 1. src/main/java less every file named in left-out.txt (first word of each line, # starts a comment)
rm -rf "$T/src-included"; mkdir -p "$T/src-included"
cp -r src/main/java/. "$T/src-included/"
sed -e 's/#.*//' left-out.txt | awk 'NF {print $1}' | while read -r f; do
  rm -f "$T/src-included/$f"
done

# 2. AARs: unpack each once, mend what aapt v1 can't read, put their jars on the class paths
unpack() { # <aar dir> <classes dir>
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$T/aar/$(basename "$a" .aar)"
    if [ ! -e "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
      if [ -d "$d/res" ]; then
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
          -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
        find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
      fi
      touch "$d/.done"
    fi
    mkdir -p "$2"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$2"
    done
  done
  return 0
}
unpack "$T/aars" "$T/classes"
unpack "$T/test-aars" "$T/test-classes"

# 3. aapt: one resource table; R for the app, its other R packages and every AAR package,
#    except the packages whose R the first commit holds and the build compiles (public.xml keeps their ids).
own=$(cd "$T/src-included" && find . -name R.java | sed -e 's#^\./##' -e 's#/R.java$##' -e 's#/#.#g' | sort)
pkgs="com.belravel.nfl.titans:com.belravel.common.android:com.jalvilix.androidsdk:com.belravel.integrations.jalvilix:com.selrodor.live:io.rover.sdk"
resargs=()
for d in "$T"/aar/*/; do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && ! grep -qx "$p" <<<"$own"; then pkgs="$pkgs:$p"; fi
  if [ -d "$d/res" ]; then resargs+=(-S "$d/res"); fi
done
mkdir -p "$T/generated-sources/r"
stamp="$T/generated-sources/r/.stamp"
if [ ! -e "$stamp" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml left-out.txt pom.xml -newer "$stamp" | head -1)" ]; then
  rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
  aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
    -I "$FW" -F "$T/resources.ap_" --extra-packages "$pkgs"
  touch "$stamp"
fi

# 4. Robolectric reads the manifest and the resource table from here
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.belravel.nba.mobileapp
P

# 5. the stand-in for the tone engine's native library (stubs/native), on the tests' java.library.path
mkdir -p "$T/native"
if [ ! -e "$T/native/libCUEEngine.so" ] || [ stubs/native/cueengine.c -nt "$T/native/libCUEEngine.so" ]; then
  jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" stubs/native/cueengine.c -o "$T/native/libCUEEngine.so" -lm
fi
