#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-resources); see pom.xml.
#
#  - unpacks every AAR that maven-dependency-plugin copied into target/aar/{main,test}
#  - extracts their classes.jar (and libs/*.jar) into target/classes (main AARs) or
#    target/test-classes (test-only AARs such as androidx.test:monitor), which Maven
#    already has on the compile / test class paths
#  - compiles src/main/res and every AAR's res/ with aapt2 (Debian package "aapt") and
#    links them into target/resources.ap_; the app's ids are pinned by res/values/public.xml
#  - writes the androidx R.java files into target/generated-sources/aapt (compiled), and
#    aapt2's R.java / R.txt for the app into target/aapt (not compiled: R.java is committed)
#  - fails when an id aapt2 gave an app resource differs from the committed R.java
#
# usage: android-res.sh BASEDIR BUILD_DIR [JAR_TOOL] [FRAMEWORK_RES_APK]
set -euo pipefail

basedir=$1
build=$2
JAR=${3:-jar}
FRAMEWORK=${4:-/usr/share/android-framework-res/framework-res.apk}
AAPT2=${AAPT2:-aapt2}

manifest=$basedir/src/main/AndroidManifest.xml
app_res=$basedir/src/main/res
app_assets=$basedir/src/main/assets
exploded=$build/aar-exploded
gen=$build/generated-sources/aapt
out=$build/aapt

command -v "$AAPT2" >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }
run() { printf '%q ' "$@" >> "$out/commands.txt"; echo >> "$out/commands.txt"; "$@"; }

rm -rf "$exploded" "$gen" "$out"
mkdir -p "$exploded" "$gen" "$out" "$build/classes" "$build/test-classes"

lib_res=()      # res/ dirs of the AARs (alphabetical by AAR file name, not dependency order)
packages=()     # R classes to generate: every AAR with resources or a non-empty R.txt
shopt -s nullglob
for kind in main test; do
  [ "$kind" = main ] && classes=$build/classes || classes=$build/test-classes
  for aar in "$build/aar/$kind"/*.aar; do
    dir=$exploded/$kind/$(basename "$aar" .aar)
    mkdir -p "$dir"
    (cd "$dir" && "$JAR" xf "$aar")
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      (cd "$classes" && "$JAR" xf "$jar")
    done
    [ "$kind" = main ] || continue
    has_res=false
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then has_res=true; lib_res+=("$dir/res"); fi
    if $has_res || [ -s "$dir/R.txt" ]; then packages+=("$(manifest_package "$dir/AndroidManifest.xml")"); fi
  done
  rm -f "$classes/META-INF/MANIFEST.MF"
done
shopt -u nullglob

app_package=$(manifest_package "$manifest")
extra=$(printf '%s\n' "${packages[@]}" | { grep -v -x -F "$app_package" || true; } | sort -u | paste -s -d: -)

# every input is an overlay (-R), the app last: on a name clash the app's value wins
# (plain inputs would fail with "resource ... has a conflicting value")
overlays=()
for i in "${!lib_res[@]}"; do
  run "$AAPT2" compile --dir "${lib_res[$i]}" -o "$out/lib$i.flata"
  overlays+=(-R "$out/lib$i.flata")
done
run "$AAPT2" compile --dir "$app_res" -o "$out/app.flata"

link=("$AAPT2" link -o "$build/resources.ap_" -I "$FRAMEWORK" --manifest "$manifest" --auto-add-overlay)
[ -d "$app_assets" ] && link+=(-A "$app_assets")
link+=("${overlays[@]}" -R "$out/app.flata" --java "$gen" --output-text-symbols "$out/R.txt")
[ -n "$extra" ] && link+=(--extra-packages "$extra")
run "${link[@]}"

# the app's R is the committed src/main/java/.../R.java: keep aapt2's copy aside for checks
mv "$gen/${app_package//.//}/R.java" "$out/R.java"
find "$gen" -type d -empty -delete

# every app resource that R.java names must have the id R.java gives it (res/values/public.xml pins them)
committed=$basedir/src/main/java/${app_package//.//}/R.java
awk '
  function hex(s,   n, i) { n = 0; for (i = 3; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", substr(s, i, 1)) - 1; return n }
  FNR == 1 { file++ }
  /static final class/ { type = $5 }
  /public static final int [A-Za-z0-9_]+ = -?[0-9]+;/ && file == 1 {
    name = $5; v = $7; sub(/;/, "", v); want[type "/" name] = v + 0
  }
  /public static final int [A-Za-z0-9_]+=0x[0-9a-f]+;/ && file == 2 {
    split($5, kv, "="); v = kv[2]; sub(/;/, "", v)
    got[type "/" kv[1]] = hex(v)
  }
  END {
    bad = 0
    for (k in got) if ((k in want) && want[k] != got[k]) {
      printf "aapt2 gave %s id 0x%08x, R.java has 0x%08x\n", k, got[k], want[k] > "/dev/stderr"; bad = 1
    }
    exit bad
  }' "$committed" "$out/R.java" || { echo "resource ids differ from R.java: pin them in res/values/public.xml" >&2; exit 1; }
