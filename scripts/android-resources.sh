#!/usr/bin/env bash
# Build step for what Maven can't do with Android pieces (pom.xml runs it before compiling):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes on the
# class path (support library into target/classes, Robolectric's androidx test AARs into
# target/test-classes), makes com.syritor.R and android.support.v7.appcompat.R with aapt from
# src/main/res and the AARs' res, and writes the resource package and the test_config.properties
# through which Robolectric finds them.
set -euo pipefail
target=$1
framework_res=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  case $(basename "$aar") in
    androidx.*) classes=$target/test-classes ;;
    *) classes=$target/classes ;;
  esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
  done
  [ -d "$dir/res" ] && [ "$classes" = "$target/classes" ] && res_args+=(-S "$dir/res")
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I "$framework_res" --extra-packages android.support.v7.appcompat \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.syritor
PROPS
