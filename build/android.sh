#!/bin/sh
# Android build step, run by Maven in generate-sources (see DESIGN §1-§2):
# unpacks the AAR/apklib dependencies, then packages the resources with aapt, pinning every
# resource to the number the committed R.java gives it.
set -e
T=target
A=$T/archives
R_JAVA=src/main/java/com/dorvozo/freight/logistics/R.java
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/ptr

# AARs: their classes.jar go into target/classes (androidx.test monitor onto the test class path)
for aar in $A/*.aar; do
	rm -rf $T/aar && mkdir -p $T/aar
	unzip -q -o "$aar" classes.jar -d $T/aar || continue
	case "$(basename "$aar")" in
	monitor-*) cp $T/aar/classes.jar $A/monitor-classes.jar ;;
	*) (cd $T/classes && unzip -q -o ../aar/classes.jar && rm -rf META-INF) ;;
	esac
done
rm -rf $T/aar
for apklib in $A/*.apklib; do unzip -q -o "$apklib" -d $T/ptr; done

RES="-S src/main/res -S $T/ptr/res"
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"

# 1. which resources exist
rm -rf $T/names $T/pin && mkdir -p $T/names $T/pin/values
aapt package -f -m -J $T/names -M src/main/AndroidManifest.xml $RES --auto-add-overlay -I $FRAMEWORK

# 2. pin each to its number in R.java
awk -v out=$T/pin/values '
	function kind(line) { sub(/.*class /, "", line); sub(/ .*/, "", line); return line }
	FILENAME == ARGV[1] && /static final class/ { t = kind($0); next }
	FILENAME == ARGV[1] && /static final int [A-Za-z0-9_]+ *= *[0-9]+;/ {
		n = $0; sub(/.*static final int /, "", n); v = n; sub(/ *=.*/, "", n); sub(/.*= */, "", v); sub(/;.*/, "", v)
		if (t != "styleable") id[t "/" n] = v; next }
	/static final class/ { t = kind($0); next }
	/static final int / && t != "styleable" {
		n = $0; sub(/.*static final int /, "", n); sub(/ *=.*/, "", n)
		if (!((t "/" n) in id)) { print "resource not named in R.java: " t "/" n > "/dev/stderr"; bad = 1; next }
		printf "<public type=\"%s\" name=\"%s\" id=\"0x%x\"/>\n", t, n, id[t "/" n] > out "/public.body"
		if (t == "id") printf "<item type=\"id\" name=\"%s\"/>\n", n > out "/ids.body" }
	END { exit bad }' $R_JAVA $(find $T/names -name R.java)
for f in public ids; do
	{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'; cat $T/pin/values/$f.body 2>/dev/null; echo '</resources>'; } > $T/pin/values/$f.xml
	rm -f $T/pin/values/$f.body
done

# 3. the packaged resources, and PullToRefresh's R with the same numbers
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m -J $T/generated-sources/r --custom-package com.handmark.pulltorefresh.library \
	-M src/main/AndroidManifest.xml $RES -S $T/pin --auto-add-overlay $ASSETS -I $FRAMEWORK -F $T/resources.ap_

# 4. where Robolectric finds them
B=$(pwd)/$T
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$B/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_merged_assets=$(pwd)/src/main/assets
android_custom_package=com.dorvozo.freight.logistics
PROPS
