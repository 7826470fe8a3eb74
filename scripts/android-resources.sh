#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar/{main,test}, puts their classes on the class path
# and links every resource with Debian's aapt into target/android/resources.ap_ for Robolectric.
# The committed src/main/java/com/teltaro/android/R.java stays the app's R class: aapt's own copy
# is set aside and must give each committed resource the same id.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
cd "$(dirname "$0")/.."
target=target
unpacked=$target/aar/unpacked
gen=$target/generated-sources/aapt
rm -rf "$unpacked" "$gen" && mkdir -p "$unpacked" "$gen" "$target/android" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for kind in main test; do
  [ "$kind" = main ] && classes=$target/classes || classes=$target/test-classes
  for aar in "$target/aar/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$unpacked/$kind/$(basename "$aar" .aar)
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 knows neither aapt2's <id name/> nor API 31's android:lStar
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e 's|<attr name="android:lStar"\s*/>|<attr name="android_lStar" format="float"/>|g' \
        -e 's|android:lStar|android_lStar|g' {} +
      res_args+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework_res" -J "$gen" --extra-packages "$extra" -F "$target/android/resources.ap_"

# The committed R.java is the app's R class; aapt's must agree with it, id for id.
app_r=$gen/com/teltaro/android/R.java
mv "$app_r" "$target/android/R.java.aapt"
ids() { tr -d ' ;' < "$1" | sed -n -e 's/^publicstaticfinalclass\([a-z_]*\){.*/class \1/p' \
  -e 's/^publicstaticint\([A-Za-z0-9_]*\)=\(0x[0-9a-f]*\)$/\1 \2/p' | awk '/^class/{c=$2;next}{print c"."$1" "$2}' | LC_ALL=C sort; }
missing=$(LC_ALL=C comm -23 <(ids src/main/java/com/teltaro/android/R.java) <(ids "$target/android/R.java.aapt"))
if [ -n "$missing" ]; then
  echo "aapt gives other ids than the committed R.java for:" >&2; echo "$missing" >&2; exit 1
fi
