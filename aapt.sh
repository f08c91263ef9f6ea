# Run by maven-antrun-plugin (process-sources) after maven-dependency-plugin copied the AARs to target/dependency.
# AAR classes go into target/classes; their res, overlaid by src/main/res, go through Debian's aapt
# into R classes (com.xy.ddzq + every library package) and target/r.apk for Robolectric.
set -e
cd target
S= P=
for a in dependency/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d; unzip -qo $d/classes.jar -d classes
  if [ -d $d/res ]; then S="$S -S $d/res"; P=$P:$(grep -om1 'package="[^"]*' $d/AndroidManifest.xml | cut -c10-); fi
done
# aapt 1 (Android 10) chokes on aapt2-era resources: rewrite <id>, android: attrs re-declared with a format,
# percent dimens, forward @id refs; drop -v30+ folders (they point at framework resources API 29 lacks)
rm -rf dependency/*/res/*-v3[0-9]
sed -i -e 's/<id name=/<item type="id" name=/g' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
  -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen">\2</item>#' dependency/*/res/values*/*.xml
sed -i 's/"@id\//"@+id\//g' dependency/*/res/layout*/*.xml
rm -rf r; mkdir r
aapt p -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S ../src/main/res $S -J r -F r.apk --extra-packages ${P#:}
javac -nowarn -d classes $(find r -name R.java)
