#!/bin/bash
# Makes R (for the app and every AAR package) and the binary resource package with Debian's aapt,
# and puts each AAR's classes.jar on the class path (target/classes; androidx.test's in target/test-classes).
# Run by Maven in generate-sources, after the AARs are copied into target/aars.
set -e
cd "$(dirname "$0")"
res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pkgs=()
for aar in target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=target/aars/$name
  [ -d "$d" ] || unzip -qo "$aar" -d "$d"
  out=target/classes
  case "$name" in
    monitor) out=target/test-classes ;;
    support-compat|recyclerview-v7) ;;  # classes only: their resources are androidx core's and recyclerview's
    *) if [ -d "$d/res" ]; then
         res+=(-S "$d/res")
         pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
       fi ;;
  esac
  mkdir -p $out
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r -F target/eldefen.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
