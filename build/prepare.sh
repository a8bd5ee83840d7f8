#!/usr/bin/env bash
# Run by Maven (generate-sources) before Kotlin and javac:
#  1. unpacks each AAR that maven-dependency-plugin copied to target/aars: its classes into a fresh
#     target/classes, its res/ kept for aapt;
#  2. makes every R class and target/resources.ap_ from src/main/res and the AARs' res with Debian's aapt
#     (--extra-packages: build/r-packages.txt and each AAR's package; the hand-written R classes in the tree
#     are left alone);
#  3. copies src/main/java, less the files listed in build/outside-build.txt, to target/staged-src;
#  4. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/target
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "prepare.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

# target/classes starts from the AARs' classes alone each time: classes of files that left the build must not
# linger, and the tests are compiled again against the new R ids
rm -rf "$t/classes" "$t/test-classes"
mkdir -p "$t/classes" "$t/aar-x" "$t/generated-sources/r" "$t/test-classes/com/android/tools"

# 1. AARs
pkgs=()
res_dirs=()
for aar in "$t"/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  x=$t/aar-x/$name
  if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
    rm -rf "$x"; mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    touch "$x"
  fi
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -s "$jar" ] && { unzip -qo "$jar" -d "$t/classes" -x 'META-INF/*' 2>/dev/null || true; }
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_dirs+=(-S "$x/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done

# 2. R classes
while read -r p; do
  p=${p%%#*}; p=$(echo "$p" | tr -d '[:space:]')
  [ -n "$p" ] && pkgs+=("$p")
done < build/r-packages.txt
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx 'com.talderex.radio' | sort -u | paste -sd: -)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" "${assets[@]}" \
  -I "$fw" -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
# R classes written by hand in the tree keep their own ids
for own in me/evdanor/switchbutton com/tencent/qqmusic/third/api/contract com/talderex/android/mqtt; do
  rm -f "$t/generated-sources/r/$own/R.java"
done

# 3. staged sources: every file of src/main/java but those still outside the build
rm -rf "$t/staged-src"; mkdir -p "$t/staged-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||') | sort > "$t/all-sources.txt"
sed -n 's|^src/main/java/||p' build/outside-build.txt | sort > "$t/outside.txt"
comm -23 "$t/all-sources.txt" "$t/outside.txt" > "$t/staged-sources.txt"
(cd src/main/java && while read -r f; do mkdir -p "$t/staged-src/$(dirname "$f")"; ln "$f" "$t/staged-src/$f" 2>/dev/null || cp "$f" "$t/staged-src/$f"; done) < "$t/staged-sources.txt"

# 4. Robolectric finds the app's resources through this file on the test class path
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.talderex.radio
EOF
echo "prepare.sh: $(wc -l < "$t/staged-sources.txt") of $(wc -l < "$t/all-sources.txt") sources staged, $(wc -l < "$t/outside.txt") outside the build"
