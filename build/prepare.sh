#!/usr/bin/env bash
# Run by Maven (generate-sources) as: prepare.sh BUILD_DIR [EXTRA_LIST[:EXTRA_LIST...]|none]
# 1. Unzips the AARs that maven-dependency-plugin copied to BUILD_DIR/aars: their jars go into BUILD_DIR/classes,
#    their res into BUILD_DIR/aar/<name>/res, patched where Debian's aapt 1 cannot read what aapt2 wrote.
# 2. Runs aapt over src/main/res and the libraries' res: R.java for the app's package, for every package whose R
#    the code imports, and for each library; BUILD_DIR/resources.ap_ for Robolectric.
# 3. Copies the files of src/main/java named by build/sources/*.txt (and EXTRA_LIST) into BUILD_DIR/src-included.
set -euo pipefail
BD=$1
EXTRA=${2:-none}
ROOT=$(cd "$(dirname "$0")/.." && pwd)
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PACKAGE=io.aida.plato.org332f049824264dfd98b3c5f440c8d67c
APP_R_PACKAGES=io.aida.plato.app:io.aida.plato.org:io.aida.plato.organisation:io.aida.plato.organization:com.facebook:com.karumi.dexter

mkdir -p "$BD/aars" "$BD/aar" "$BD/classes"

# 1. AARs, unzipped again only when the set of AARs changes.
# (the first line names how the AARs are unzipped, so that a change here unzips them again)
{ echo "classes with META-INF/*.kotlin_module"; ls "$BD/aars" | sort; } > "$BD/aar-list.new"
if ! cmp -s "$BD/aar-list.new" "$BD/aar/list.txt"; then
  rm -rf "$BD/aar" "$BD/classes"
  mkdir -p "$BD/aar" "$BD/classes"
  for f in "$BD"/aars/*.aar; do
    name=$(basename "$f" .aar)
    d="$BD/aar/$name"
    mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$BD/classes" -x "META-INF/*.MF" "META-INF/*.SF" "META-INF/*.RSA" "META-INF/*.DSA" "META-INF/versions/*" 2>/dev/null || true
    done
    if [ -d "$d/res" ]; then
      # aapt 1 knows API 29 at most: drop the folders for API 31 and later.
      find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9]+.*' -exec rm -rf {} +
      python3 "$ROOT/build/patch_res.py" "$d/res"
    fi
  done
  cp "$BD/aar-list.new" "$BD/aar/list.txt"
fi

# 2. R classes and the resource apk.
RES_ARGS=(-S "$ROOT/src/main/res")
PACKAGES=$APP_R_PACKAGES
for d in "$BD"/aar/*/; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PACKAGES="$PACKAGES:$p"
  fi
done
rm -rf "$BD/generated-sources/r"
mkdir -p "$BD/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$ROOT/src/main/AndroidManifest.xml" "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$BD/generated-sources/r" -F "$BD/resources.ap_" --extra-packages "$PACKAGES" \
  $( [ -d "$ROOT/src/main/assets" ] && echo -A "$ROOT/src/main/assets" )

# ViewIds is R.id under another name: the code imports it from these packages (and as R.ViewIds).
python3 "$ROOT/build/view_ids.py" "$BD/generated-sources/r" "$APP_PACKAGE" \
  app.ids app.res app.resources app.ui app.ui.ids app.view app.views feedback.ui ids res resources views zl

mkdir -p "$BD/test-classes/com/android/tools"
cat > "$BD/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$BD/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_resources=$ROOT/src/main/res
android_merged_assets=$ROOT/src/main/assets
android_custom_package=$APP_PACKAGE
EOF

# 3. The sources in the build.
rm -rf "$BD/src-included"
mkdir -p "$BD/src-included"
python3 "$ROOT/build/select_sources.py" "$ROOT/src/main/java" "$BD/src-included" "$ROOT"/build/sources/*.txt \
  $( [ "$EXTRA" != none ] && echo "$EXTRA" | tr ':' ' ' )
