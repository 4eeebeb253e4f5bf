#!/usr/bin/env bash
# Makes R with Debian's aapt (v1): the app's resources linked with those of the AARs (build/aars),
# R.java for com.cyrevio and for each library package (from the library's R.txt, values from the app's),
# com.wang.avi.R (whose library is not served) with all of the app's symbols, the resources APK and the
# test_config.properties that Robolectric's binary mode reads.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd)
root=$(cd "$app/../.." && pwd)
aars="$root/build/aars/target/aar-res"
target="$app/target"
gen="$target/generated-sources/r"
rm -rf "$gen" "$target/r-txt" && mkdir -p "$gen" "$target/r-txt" "$target/assets" "$target/test-classes/com/android/tools"
res_args=(-S "$root/src/main/res")
for d in "$aars"/*/res; do res_args+=(-S "$d"); done
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk "${res_args[@]}" -A "$target/assets" \
  -J "$gen" --output-text-symbols "$target/r-txt" -F "$target/resources.ap_"

# R for one package: the symbols named in $2 (an R.txt) with the values of the app's R.txt
write_r() {
  local pkg=$1 names=$2 dir="$gen/${1//.//}"
  mkdir -p "$dir"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; $1 = $2 = $3 = ""; val[k] = substr($0, 4); next }
    { k = $2 " " $3; if (!(k in val) || seen[k]++) next
      if (!($2 in body)) types[n++] = $2
      body[$2] = body[$2] "    public static " $1 " " $3 " = " val[k] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 0; i < n; i++) print "  public static final class " types[i] " {\n" body[types[i]] "  }"
          print "}" }' "$target/r-txt/R.txt" "$names" > "$dir/R.java"
}
for d in "$aars"/*; do
  pkg=$(cat "$d/package")
  [ -s "$d/R.txt" ] && [ -n "$pkg" ] && [ ! -f "$gen/${pkg//.//}/R.java" ] && write_r "$pkg" "$d/R.txt"
done
write_r com.wang.avi "$target/r-txt/R.txt"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_custom_package=com.cyrevio
PROPS
