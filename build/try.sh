#!/usr/bin/env bash
# try.sh NAME [EXTRA_LIST[:EXTRA_LIST...]] : compiles what build/sources/*.txt lists, plus the patterns of the extra
# lists, into target-NAME/
# and prints the compiler errors with their paths in src/main/java. When Kotlin fails, javac runs once more without
# Kotlin so that the Java errors show too. Exits 0 when everything compiled.
set -u
ROOT=$(cd "$(dirname "$0")/.." && pwd)
NAME=${1:?name}
EXTRA=${2:-none}
[ "$EXTRA" != none ] && EXTRA=$(echo "$EXTRA" | tr ':' '\n' | xargs realpath | paste -sd:)
D="$ROOT/target-$NAME"
mkdir -p "$D"
export MAVEN_OPTS="${MAVEN_OPTS:--Xmx3g}"
clean() {
  sed -e "s|$D/src-included/|src/main/java/|g" -e "s|file://||" |
    awk '/^\[ERROR\] .*\.(kt|java)/ { if (l) print l; l = $0; next }
         /^ *(symbol|location):/ && l { sub(/^ */, " "); l = l $0; next }
         { if (l) print l; l = "" } END { if (l) print l }'
}
cd "$ROOT"
mvn -q -B -Dbuild.dir="$D" -Dextra.sources="$EXTRA" compile > "$D/try.log" 2>&1
rc=$?
if [ $rc -eq 0 ]; then echo "try: all compiled"; exit 0; fi
if grep -q 'kotlin-maven-plugin' "$D/try.log"; then
  echo "== Kotlin errors"
  clean < "$D/try.log" | sort -u
  mvn -q -B -Dbuild.dir="$D" -Dextra.sources="$EXTRA" -Dkotlin.phase=none compile > "$D/try-java.log" 2>&1
  echo "== javac errors (run without Kotlin: errors about Kotlin classes are expected here)"
  clean < "$D/try-java.log"
else
  echo "== errors"
  clean < "$D/try.log"
  grep -q 'COMPILATION ERROR\|kotlin' "$D/try.log" || tail -30 "$D/try.log"
fi
exit 1
