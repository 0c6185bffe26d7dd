#!/usr/bin/env bash
# generate-sources: AAR classes -> target/classes (test-only AARs -> target/test-classes);
# aapt v1 -> R.java (app + every AAR package) and target/robolectric/{resources.apk,AndroidManifest.xml}
set -euo pipefail
BASE=${1:?basedir}; T="$BASE/target"; U="$T/aar-unpacked"; R="$T/robolectric"; GEN="$T/generated-sources/r"
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need: apt-get install aapt android-framework-res" >&2; exit 1; }
rm -rf "$U" "$R" "$GEN" "$GEN-libs"; mkdir -p "$U" "$R/assets" "$GEN" "$GEN-libs" "$T/classes" "$T/test-classes"
aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
MAIN=$(aars "$T/aar-main.txt"); ALL=$(aars "$T/aar-test.txt")
unpack() { # $1=aar $2=where its classes go; prints the unpack dir
  local d="$U/$(basename "$1" .aar)"; mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$2"; done
  rm -f "$2/META-INF/MANIFEST.MF"; echo "$d"; }
LIBS=(); for a in $MAIN; do LIBS+=("$(unpack "$a" "$T/classes")"); done
for a in $ALL; do grep -qxF "$a" <<<"$MAIN" || unpack "$a" "$T/test-classes" >/dev/null; done

# AAR res are written for aapt2; rewrite what Debian's aapt v1 (Android 10, API-29 framework) rejects
SARGS=(); PKGS=()
for d in "${LIBS[@]}"; do
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$R/assets/"
  [ -s "$d/R.txt" ] && PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  rm -rf "$d"/res/*-v3[0-9]* "$d"/res/*-v[4-9][0-9]*      # -v31 colors use android:lStar, @android:color/system_*
  find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[A-Za-z]+)"[[:space:]]*/>#<attr name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' \
    -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar"/>#g' {} +
  find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
  if grep -q '<macro ' "$d"/res/values/*.xml 2>/dev/null; then   # material >= 1.7: inline <macro>
    grep -ho '<macro name="[^"]*">[^<]*</macro>' "$d"/res/values/*.xml \
      | sed -E 's#<macro name="([^"]*)">([^<]*)</macro>#s|@macro/\1(["<])|\2\\1|g#' > "$U/macros.sed"
    find "$d/res" -name '*.xml' -exec sed -i -E -f "$U/macros.sed" -e '/<macro name=/d' {} +
  fi
  SARGS+=(-S "$d/res")
done
# stand-in for android:lStar (API 31) so core's R.styleable.ColorStateListItem_android_lStar exists
mkdir -p "$U/compat-res/values"; SARGS+=(-S "$U/compat-res")
echo '<resources><attr name="android_lStar" format="float"/></resources>' > "$U/compat-res/values/compat.xml"
[ -d "$BASE/src/main/assets" ] && cp -r "$BASE/src/main/assets/." "$R/assets/"
cp "$BASE/src/main/AndroidManifest.xml" "$R/AndroidManifest.xml"     # no manifest merging
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$R/AndroidManifest.xml" -I "$FW" \
  -S "$BASE/src/main/res" "${SARGS[@]}" -A "$R/assets" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$R/resources.apk" 2>&1 | grep -v -e '^ResourceType W' -e 'libpng warning' || true
[ -s "$R/resources.apk" ] || { echo "aapt failed" >&2; exit 1; }
# library R classes only go to javac (kotlinc needs just the app's R)
APP=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$R/AndroidManifest.xml" | head -1 | tr . /)
(cd "$GEN" && find . -name R.java ! -path "./$APP/R.java" -exec cp --parents {} "$GEN-libs/" \; -delete)
echo "android-res: ${#LIBS[@]} AARs, R.java for app + $(tr ':' '\n' <<<"$EXTRA" | wc -l) library packages"
