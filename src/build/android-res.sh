#!/usr/bin/env bash
# Android resources without Gradle: unpacks the AARs that Maven resolved, compiles their resources and
# the app's with Debian's aapt2, links one resources.ap_ (loaded by Robolectric), writes the app's R
# (and the R of the extra packages) and an AGP-style R class for each library from its own R.txt.
# Usage: android-res.sh TARGET EXTRA_PACKAGES AARS_TXT TEST_AARS_TXT RES MANIFEST FRAMEWORK_RES ASSETS
set -euo pipefail
target=$1 extra=$2 aars_txt=$3 test_aars_txt=$4 res=$5 manifest=$6 framework=$7 assets=$8
here=$(cd "$(dirname "$0")" && pwd)
out=$target/android
compiled=$out/compiled
gen=$target/generated-sources/r
rm -rf "$compiled" "$gen"
mkdir -p "$compiled" "$gen" "$target/aars" "$target/test-aars"

# unpack DEST AAR: classes, jars, resources, R.txt and manifest of one AAR
unpack() {
  local dest=$1 aar=$2
  [ -d "$dest" ] && return 0
  mkdir -p "$dest"
  local entries
  entries=$(unzip -Z1 "$aar" | grep -E '^(classes\.jar|libs/.*\.jar|res/.*[^/]|R\.txt|AndroidManifest\.xml)$' || true)
  [ -n "$entries" ] && echo "$entries" | tr '\n' '\0' | xargs -0 unzip -q -o "$aar" -d "$dest"
  return 0
}

# name of an AAR under the local repository layout: group/artifact/version
aar_dir() {
  local aar=$1 version artifact group
  version=$(basename "$(dirname "$aar")")
  artifact=$(basename "$(dirname "$(dirname "$aar")")")
  group=$(dirname "$(dirname "$(dirname "$aar")")")
  echo "$(basename "$group")/$artifact/$version"
}

IFS=: read -r -a aars <<< "$(cat "$aars_txt" 2>/dev/null || true)"
IFS=: read -r -a test_aars <<< "$(cat "$test_aars_txt" 2>/dev/null || true)"
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] && unpack "$target/test-aars/$(aar_dir "$aar")" "$aar"
done

overlays=()
lib_dirs=()
for ((i=${#aars[@]}-1; i>=0; i--)); do
  aar=${aars[i]}
  [ -n "$aar" ] || continue
  dir=$target/aars/$(aar_dir "$aar")
  unpack "$dir" "$aar"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    zip=$compiled/$(aar_dir "$aar" | tr '/' '_').zip
    aapt2 compile --dir "$dir/res" -o "$zip"
    overlays+=(-R "$zip")
  fi
  [ -s "$dir/R.txt" ] && lib_dirs+=("$dir")
done

aapt2 compile --dir "$res" -o "$compiled/app.zip"
aapt2 compile --dir "$here/framework-ext/res" -o "$compiled/framework-ext.zip"
aapt2 link -x -o "$out/framework-ext.apk" --manifest "$here/framework-ext/AndroidManifest.xml" "$compiled/framework-ext.zip"

extra_args=()
[ -n "$extra" ] && extra_args=(--extra-packages "$extra")
asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")
aapt2 link -o "$out/resources.ap_" -I "$framework" -I "$out/framework-ext.apk" \
  --manifest "$manifest" --auto-add-overlay --no-version-vectors --min-sdk-version 23 --target-sdk-version 34 \
  --java "$gen" --output-text-symbols "$out/R.txt" "${asset_args[@]}" "${extra_args[@]}" \
  "${overlays[@]}" -R "$compiled/app.zip"

# Library R classes: each library's own symbols, with the ids of the final table.
for dir in "${lib_dirs[@]}"; do
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
  [ -n "$pkg" ] || continue
  [ -f "$gen/${pkg//.//}/R.java" ] && continue
  mkdir -p "$gen/${pkg//.//}"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; val = $4; for (i = 5; i <= NF; i++) val = val " " $i; final[key] = val; next }
    { key = $2 " " $3; if (key in final) { types[$2] = 1; lines[$2] = lines[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " final[key] ";\n" } }
    END {
      print "package " pkg ";\npublic final class R {"
      for (t in types) printf "  public static final class %s {\n%s  }\n", t, lines[t]
      print "}"
    }' "$out/R.txt" "$dir/R.txt" > "$gen/${pkg//.//}/R.java"
done
