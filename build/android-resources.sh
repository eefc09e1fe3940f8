#!/usr/bin/env bash
# Run by Maven at generate-sources: unpacks each AAR that maven-dependency-plugin copied to
# target/aar (its classes.jar into target/classes), then links the app's and the libraries'
# resources once with Debian's aapt into target/resources.ap_ and the R classes.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p "$t/classes" "$t/aar-unpacked" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$t/classes/.aar-$name" ]; then
    unzip -qo "$dir/classes.jar" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]  # 11: a jar with nothing but META-INF
    touch "$t/classes/.aar-$name"
  fi
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # androidx resources clash with support-compat's; their R class is still written
  case "$name" in androidx.*) ;; *) if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi ;; esac
done
extra=$(printf '%s\n' "${pkgs[@]}" com.melvadex.libsmileid | grep -vx com.belsavo.iclocker | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay \
  -J "$t/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  -A src/main/assets \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_"
