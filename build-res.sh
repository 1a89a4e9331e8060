#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): compiles src/main/res with aapt2 so that every
# resource keeps the id that the committed R.java gives it, and brings in the AARs that Maven
# copied to target/aars: their classes go to target/classes, their resources are linked beside
# the app's, and their R classes are generated in target/gen.
set -euo pipefail
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
rm -rf $T/gen $T/aar-res $T/aar-tmp
mkdir -p $T/gen $T/aar-res $T/aar-tmp $T/classes

# R.java is the one source of ids: "public static final int name = value;" inside "class type".
perl -ne 'if (/static final class (\w+)/) { $t = $1 } elsif (/public static final int (\w+) = (\d+);/) { printf "com.rensatra.akdsl:%s/%s = 0x%08x\n", $t, $1, $2 }' \
  src/main/java/com/rensatra/akdsl/R.java > $T/ids.txt

overlays=() packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar); dir=$T/aar-tmp/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -x 'META-INF/*' -d $T/classes
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/aar-res/$name.zip
    overlays+=(-R $T/aar-res/$name.zip)
  fi
done
[ -f $T/test-aars/monitor-1.8.0.aar ] && unzip -q -o $T/test-aars/monitor-1.8.0.aar classes.jar -d $T/test-aars

aapt2 compile --dir src/main/res -o $T/res.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -o $T/app.ap_ -I "$FRAMEWORK_RES" --manifest src/main/AndroidManifest.xml \
  --stable-ids $T/ids.txt --auto-add-overlay "${overlays[@]}" $T/res.zip \
  --java $T/gen ${extra:+--extra-packages "$extra"}
# The committed R.java is the app's R class.
rm -f $T/gen/com/rensatra/akdsl/R.java
