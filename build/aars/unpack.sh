#!/usr/bin/env bash
# Unpacks the AARs that copy-dependencies put in target/aar: their classes (and libs/*.jar) into
# target/classes, their res (rewritten so that Debian's aapt v1 reads it), manifest package and R.txt
# into target/aar-res/<name>/.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar-res x && mkdir -p aar-res x classes
for aar in aar/*.aar; do
  name=$(basename "$aar" .aar)
  unzip -qo "$aar" -d "x/$name"
  for jar in "x/$name/classes.jar" "x/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d classes
  done
  out="aar-res/$name"
  mkdir -p "$out"
  sed -n 's/.*package="\([^"]*\)".*/\1/p' "x/$name/AndroidManifest.xml" | head -n 1 > "$out/package"
  [ -f "x/$name/R.txt" ] && cp "x/$name/R.txt" "$out/R.txt"
  if [ -d "x/$name/res" ] && [ -n "$(ls -A "x/$name/res")" ]; then
    cp -r "x/$name/res" "$out/res"
    find "$out/res" -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s{<id name="([^"]*)"\s*/>}{<item type="id" name="$1"/>}g;
      s{<id name="([^"]*)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
      s{(<declare-styleable\b.*?</declare-styleable>)}{
        my $s = $1; my %seen;
        $s =~ s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)}{$1$2}g;
        $s =~ s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
        $s =~ s{(\s*<attr\b[^>]*?name="([^"]*)"[^>]*?(/>|>.*?</attr>))}{$seen{$2}++ ? "" : $1}gse;
        $s }gse;'
    find "$out/res" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
  fi
done
rm -rf x classes/module-info.class classes/META-INF/*.SF classes/META-INF/*.RSA classes/META-INF/*.DSA
