#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources. Needs Debian packages aapt + android-framework-res.
set -euo pipefail
BASE="${1:-$(pwd)}"
T="${2:-$BASE/target}"
AARS="$T/aars"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
GEN="$T/generated-sources/r"
APK="$T/robolectric/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools" "$GEN" "$(dirname "$APK")"

# (k) Kotlin compiler plugins: relocate org.jetbrains.kotlin.com.intellij -> com.intellij
for j in "$T"/kplugins/shaded/*.jar; do
  out="$T/kplugins/$(basename "$j")"
  [ "$out" -nt "$j" ] || java "$BASE/tools/Unshade.java" "$j" "$out"
done

# (0) unzip each AAR once (target/aar-files/NAME.aar -> target/aars/NAME/)
shopt -s nullglob
for a in "$T"/aar-files/*.aar; do
  n=$(basename "$a" .aar)
  if [ ! -d "$AARS/$n" ] || [ "$a" -nt "$AARS/$n" ]; then
    rm -rf "$AARS/$n"; mkdir -p "$AARS/$n"; unzip -qo "$a" -d "$AARS/$n"
    # aapt (v1) does not know aapt2's short <id name="x"/> tag
    if [ -d "$AARS/$n/res" ]; then
      find "$AARS/$n/res" -path '*/values*/*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
done

# (a) AAR classes.jar + libs/*.jar -> target/classes (on the compile class path of kotlinc/javac and on
#     surefire's test class path). kotlinc writes to target/kotlin-classes instead (see pom).
mkdir -p "$T/classes"
for d in "$AARS"/*/; do
  for j in "$d"classes.jar "$d"libs/*.jar; do
    unzip -qo "$j" -d "$T/classes"
  done
done
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/classes/module-info.class"

# (b0) fixed view ids: every src/main/java/**/R$id.java (a hand-kept top-level class R$id with
#      'public static final int NAME = VALUE;') becomes values/ids.xml + public.xml, so aapt's R.id has the
#      same numbers. R$id.java itself is excluded from javac (it would clash with R.id: same binary name).
GENRES="$T/generated-res"
rm -rf "$GENRES"; mkdir -p "$GENRES/values"
RID=$(find "$BASE/src/main/java" -name 'R$id.java' | head -1)
if [ -n "$RID" ]; then
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    sed -n -E 's/.*public static final int ([A-Za-z0-9_]+) *= *([0-9]+);.*/\1 \2/p' "$RID" |
      while read -r name val; do printf '  <item type="id" name="%s"/>\n' "$name"; done
    echo '</resources>'
  } > "$GENRES/values/ids_from_R_id.xml"
  {
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    sed -n -E 's/.*public static final int ([A-Za-z0-9_]+) *= *([0-9]+);.*/\1 \2/p' "$RID" |
      while read -r name val; do printf '  <public type="id" name="%s" id="0x%08x"/>\n' "$name" "$val"; done
    echo '</resources>'
  } > "$GENRES/values/public_ids_from_R_id.xml"
fi

# (b) resources: app res first (wins), then every AAR's res; R for app + each AAR package
RES_ARGS=(-S "$GENRES" -S "$BASE/src/main/res")
PKGS=()
for d in "$AARS"/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && RES_ARGS+=(-S "$d/res")
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -J "$GEN" \
  -F "$APK"

# (b2) BuildConfig, which Android's build generates beside R (the code reads BUILD_TYPE); a build here is a debug build
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
mkdir -p "$GEN/${APP_PKG//.//}"
printf 'package %s;\n\npublic final class BuildConfig {\n  public static final String BUILD_TYPE = "%s";\n}\n' \
  "$APP_PKG" "${BUILD_TYPE:-debug}" > "$GEN/${APP_PKG//.//}/BuildConfig.java"

# (c) tell Robolectric where the binary resources are
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
PROPS
echo "android-res: ${#PKGS[@]} AAR packages, R in $GEN, apk $APK"
