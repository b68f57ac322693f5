#!/bin/bash
# Android resource step of the Maven build (generate-sources phase, run from the project dir).
# Uses Debian's aapt (v1) against the API-29 framework-res.apk from android-framework-res.
#  in : target/aars/{main,test}/*.aar (maven-dependency-plugin copy-dependencies), $1 = android-all jar
#       src/main/AndroidManifest.xml, src/main/res, src/main/assets, src/main/java/<app package>/R.java (hand-kept ids)
#  out: target/classes, target/test-classes <- classes.jar (+ libs/*.jar) of every main / test aar
#       target/generated-sources/aapt       <- R.java of every library package (never the app's)
#       target/android/resources.ap_        <- compiled resources for Robolectric (binary mode)
#       target/generated-test-resources/com/android/tools/test_config.properties
set -euo pipefail; export LC_ALL=C
ANDROID_ALL=$1
APP_PKG=com.lge.lgevcharger
APP_R=src/main/java/${APP_PKG//.//}/R.java
FW=/usr/share/android-framework-res/framework-res.apk
T=target; W=$T/android; rm -rf $W $T/generated-sources/aapt; mkdir -p $W $T/generated-sources/aapt

# aapt2-only syntax -> aapt v1: <id name/>, <macro> (expanded), format= on android: attrs inside
# declare-styleable, @id/ forward references (aapt v1 only creates ids from @+id/), % in <dimen>
fix_res() {
  local macros; macros=$(sed -n 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#s|@macro/\1\\b|\2|g#p' $1/values/*.xml 2>/dev/null || true)
  find $1 -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<macro /d' -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' -e 's#="@id/#="@+id/#g' \
    -e 's#<dimen name="\([^"]*\)">\([-0-9.]*%p\?\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#' ${macros:+-e "$macros"}
}

# 1. unpack aars; their classes go straight to the output dirs; their res (fixed) to aapt
LIB_RES=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  mkdir -p $out
  for aar in $T/aars/$scope/*.aar; do
    d=$W/aar/$(basename "$aar" .aar); mkdir -p $d; unzip -q -o "$aar" -d $d
    for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $out; done
    [ $scope = main ] || continue
    [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] || continue
    fix_res $d/res; LIB_RES+=($d/res)
  done
done
cp -r src/main/res $W/res; fix_res $W/res

# 2. "android" overlay package for framework resources newer than API 29 that the res refer to
#    (attr/lStar, color/system_accent1_0, ...), pinned to their real ids taken from android-all's android.R
grep -rhoE '[?@]android:[a-z]+/\w+|\?android:\w+|name="android:\w+|\sandroid:\w+=' $W/res "${LIB_RES[@]}" \
  | sed -E 's#^[?@]android:([a-z]+/)#\1#; s#^.*android:(\w+)=?$#attr/\1#' | sort -u > $W/used.txt
aapt dump resources $FW | sed -n 's#.*spec resource 0x[0-9a-f]* android:\([a-z]*/\w*\):.*#\1#p' | sort -u > $W/fw29.txt
comm -23 $W/used.txt $W/fw29.txt > $W/missing.txt
[ -s $W/missing.txt ] && javap -cp "$ANDROID_ALL" -constants $(cut -d/ -f1 $W/missing.txt | sort -u | sed 's/^/android.R$/') \
  | sed -n -e 's/.*class android\.R\$\(\w*\) .*/T \1/p' -e 's/.* int \(\w*\) = \([0-9]*\);/\1 \2/p' \
  | awk '$1=="T"{t=$2; next} {print t "/" $1, $2}' | sort > $W/android-ids.txt || touch $W/android-ids.txt
mkdir -p $W/compat/res/values; V=$W/compat/res/values/values.xml
{ echo '<resources>'
  join -a1 $W/missing.txt $W/android-ids.txt | while read res id; do
    type=${res%/*}; name=${res#*/}
    [ -n "$id" ] || { echo "android:$res: neither in API-29 framework-res nor in android-all" >&2; exit 1; }
    case $type in attr) echo "  <attr name=\"$name\"/>";; color) echo "  <color name=\"$name\">#0000</color>";;
      *) echo "android:$res: add a case for type $type" >&2; exit 1;; esac
    printf '  <public type="%s" name="%s" id="0x%08x"/>\n' $type $name $id
  done
  echo '</resources>'; } > $V
echo '<manifest package="android"/>' > $W/compat/AndroidManifest.xml
aapt package -f -x -M $W/compat/AndroidManifest.xml -S $W/compat/res -F $W/android-compat.apk
# compat first: aapt v1 then finds the entries beyond API 29's count (the "entry count" warnings are expected)
AAPT=(aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I $W/android-compat.apk -I $FW -S $W/res)
[ -d src/main/assets ] && AAPT+=(-A src/main/assets)   # assets go into the resource apk
for r in "${LIB_RES[@]}"; do AAPT+=(-S $r); done

# 3. public.xml: pin every R.java id whose resource exists (names from a first aapt pass, so that
#    R field Theme_App maps back to style Theme.App; stale R.java entries are skipped with a warning)
"${AAPT[@]}" -F $W/pass1.ap_ 2> >(grep -v '^ResourceType W' >&2)
aapt dump resources $W/pass1.ap_ | sed -n "s#.*spec resource 0x\w* $APP_PKG:\(\w*\)/\([^:]*\):.*#\1 \2#p" \
  | awk '{f=$2; gsub(/[.:-]/, "_", f); print $1 "/" f, $2}' | sort > $W/defined.txt
awk '/class [a-z]+ *\{/ {match($0, /class [a-z]+/); t=substr($0, RSTART+6, RLENGTH-6)}
     t!="styleable" && match($0, /int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+/) {
       split(substr($0, RSTART+4, RLENGTH-4), a, /[ =]+/); print t "/" a[1], a[2] }' $APP_R | sort > $W/r-ids.txt
join -v1 $W/r-ids.txt $W/defined.txt | sed 's/^/warning: R.java entry not defined by any res, not pinned: /' >&2
! join $W/r-ids.txt $W/defined.txt | awk '($1 ~ /^attr\//) != ($2 ~ /^0x7f01/)' | grep . >&2 ||
  { echo "aapt v1 needs type 0x01 = attr ('First type is not attr!'): these R.java ids cannot be kept" >&2; exit 1; }
{ echo '<resources>'
  join $W/r-ids.txt $W/defined.txt | awk '{split($1, k, "/"); printf "  <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", k[1], $3, $2
    if (k[1] == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", $3 }'   # @+id/ ids exist too late for <public>
  echo '</resources>'; } > $W/res/values/generated_public.xml

# 4. real pass: resources apk + R.txt (-J is only needed for R.txt: the app R it writes there is dropped);
#    each library gets an R class with the symbols of its own R.txt and the ids of this build
"${AAPT[@]}" -F $W/resources.ap_ -J $W --output-text-symbols $W 2> >(grep -v '^ResourceType W' >&2)
for d in $W/aar/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  [ -s $d/R.txt ] && [ "$pkg" != $APP_PKG ] || continue
  mkdir -p $T/generated-sources/aapt/${pkg//.//}
  awk -v pkg=$pkg 'NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
    ($2 " " $3) in val { cls[$2] = cls[$2] "    public static final " $1 " " $3 " = " val[$2 " " $3] ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (t in cls) print "  public static final class " t " {\n" cls[t] "  }"
          print "}" }' $W/R.txt $d/R.txt > $T/generated-sources/aapt/${pkg//.//}/R.java
done

# 5. tell Robolectric where the binary resources are
C=$T/generated-test-resources/com/android/tools; mkdir -p $C
{ echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$PWD/$W/resources.ap_"
  echo "android_custom_package=$APP_PKG"; } > $C/test_config.properties
