#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources): puts the classes of the AndroidX AARs on the class path
# (test-only AARs on the test class path), builds R and the resources package with Debian's aapt,
# and tells Robolectric where the manifest and the resources are.
# Usage: prepare-android.sh <project dir> <build dir>
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
work=$out/aar-unpacked
mkdir -p "$work" "$out/classes" "$out/test-classes"

# Framework attributes that Debian's framework-res knows; others are dropped from AAR resources.
known_attrs=$work/known-android-attrs.txt
[ -s "$known_attrs" ] || aapt dump resources "$framework" | sed -n 's/.* android:attr\/\([A-Za-z0-9_]*\):.*/\1/p' | sort -u > "$known_attrs"

res_args=()
packages=()
for aar in "$out"/aars/main/*.aar "$out"/aars/test/*.aar; do
  name=$(basename "$aar" .aar)
  dest=$out/test-classes
  [ "$aar" -ef "$out/aars/main/$name.aar" ] && dest=$out/classes
  dir=$work/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
      # Debian's aapt reads neither <id name=".."/> nor attributes newer than its framework-res.
      find "$dir/res" -name '*.xml' -print0 | xargs -0 perl -0pi -e '
        BEGIN { open(my $f, "<", "'"$known_attrs"'") or die; %known = map { chomp; ($_ => 1) } <$f>; }
        s/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
        s/<id name="([^"]*)"\s*>\s*<\/id>/<item type="id" name="$1"\/>/g;
        s/[ \t]*<attr name="android:(\w+)"[^>]*\/>\n?/$known{$1} ? $& : ""/ge;
        s/[ \t]*<item name="android:(\w+)"[^>]*>.*?<\/item>\n?/$known{$1} ? $& : ""/ge;
        s/\s+android:(\w+)="[^"]*"/$known{$1} ? $& : ""/ge;
      '
    fi
    touch "$dir/.done"
  fi
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] && [ "$dest" = "$out/classes" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

gen=$out/generated-sources/aapt
rm -rf "$gen" && mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  -S "$base/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" -J "$gen" -F "$out/resources.ap_"
find "$gen" -name '*.java' > "$gen/sources.txt"
javac -nowarn -d "$out/classes" @"$gen/sources.txt"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
EOF
