#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AAR libraries that Maven copied to target/aar,
# links the resources with Debian's aapt into R classes and target/udaanlms.ap_, writes Robolectric's
# test_config.properties and generates the view-binding classes of the layouts.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
ap=$t/udaanlms.ap_
mkdir -p "$t/classes" "$t/test-classes/com/android/tools"

if [ -z "$(find "$ap" -newer pom.xml 2>/dev/null)" ] || [ -n "$(find src/main/AndroidManifest.xml src/main/res -newer "$ap")" ]; then
  rm -rf "$t/aar/x" "$t/gen"
  res=() pkgs=()
  for scope in main test; do
    out=$t/classes; [ $scope = test ] && out=$t/test-classes
    for f in "$t"/aar/$scope/*.aar; do
      d=$t/aar/x/$(basename "$f" .aar)
      mkdir -p "$d" && unzip -qo "$f" -d "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out"; done
      if [ $scope = main ] && [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      fi
    done
  done
  # AAR res is written for aapt2; these rewrites keep its meaning and let aapt 1 read it
  find "$t"/aar/x/*/res -path '*/values*/*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
  find "$t"/aar/x/*/res -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  mkdir -p "$t/gen"
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/gen" --extra-packages "$extra" -F "$ap.tmp"
  javac -nowarn -d "$t/classes" $(find "$t/gen" -name R.java)
  mv "$ap.tmp" "$ap"
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$ap
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.udaanlms
EOF

rm -rf "$t/generated-sources/viewbinding"
java tools/ViewBindingGenerator.java src/main/res/layout src/main/java "$t/generated-sources/viewbinding"
