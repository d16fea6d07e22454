#!/usr/bin/env bash
# Unzips the AARs that Maven copied, puts their classes on the class path and runs aapt for R and the resource apk.
set -euo pipefail
base="$1"; out="$2"; app_pkg="$3"
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk
explode() {
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"; fi
  done
}
classes_into() {
  mkdir -p "$2"
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      rc=0; unzip -q -o "$j" -d "$2" -x 'META-INF/*' || rc=$?   # 1: empty jar warning, 11: -x matched nothing
      [ $rc -eq 0 ] || [ $rc -eq 1 ] || [ $rc -eq 11 ] || exit 1
      rc=0; unzip -q -o "$j" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || rc=$?   # Kotlin's top-level functions
      [ $rc -eq 0 ] || [ $rc -eq 11 ] || exit 1
    done
  done
}
explode "$out/aar-files/main" "$out/aar/main"
explode "$out/aar-files/test" "$out/aar/test"
classes_into "$out/aar/main" "$out/classes"
# androidx.fragment stays off kotlinc's class path (pom.xml copies it in after kotlinc): with it there, the
# Android Extensions plugin gives synthetic views to androidx fragments instead of the support ones the app uses.
rm -rf "$out/classes/androidx/fragment" "$out/androidx-fragment"; mkdir -p "$out/androidx-fragment"
unzip -q -o "$out/aar/main/androidx.fragment.fragment-1.0.0/classes.jar" -d "$out/androidx-fragment" -x 'META-INF/*'
classes_into "$out/aar/test" "$out/test-classes"
gen="$out/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
res_args=(-S "$base/src/main/res"); pkgs=(club.daltelio.baselibrary)
for d in "$out/aar/main"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && pkgs+=("$pkg")
  case "$(basename "$d")" in androidx.*) continue ;; esac   # androidx res repeat the support res in other formats
  [ -d "$d/res" ] && res_args+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
asset_args=(); [ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK_RES" -J "$gen" --extra-packages "$extra" -F "$out/resources.ap_"
