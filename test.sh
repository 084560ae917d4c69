#!/bin/bash
# The plug-in's jobs in a running workbench, each on a fresh bundle copy; needs a display (xvfb-run -a).
cd "$(dirname "$0")"; T=$(mktemp -d) ok=0 ko=0
ver() { for i in {1..300}; do "$O" --version 2>&1 | grep -q 'Open On-Chip Debugger' && return; sleep 1; done; false; }
up() { for i in {1..300}; do xwininfo -root -tree | grep -q "\"ws$n" && sleep 15 && return; sleep 1; done; false; }
# run N SETUP CHECK: starts Eclipse after SETUP, and the case passes when CHECK does
run() {
  n=$1 B=$T/b$1 O=$T/b$1/tools/openocd/bin/openocd; cp -r target/classes $B; eval "$2"
  BUNDLE=$B ./start.sh $T/ws$n > $T/log$n 2>&1 & p=$!
  if eval "$3"; then ok=$((ok+1)); else ko=$((ko+1)); echo "case $n failed, see $T/log$n"; fi
  kill $p; wait $p
}
have='mkdir -p ${O%/*}; cp /usr/bin/openocd $O; touch -d @1 $O'
run 1 : ver
run 2 "$have" 'up && [ $(stat -c %Y $O) = 1 ]'
run 3 "$have; chmod 644 \$O" ver
run 4 'rm $B/tools/openocd.tar.bz2' 'up && [ ! -e $B/tools/openocd ] && ! grep fr.ac6 $T/log4'
run 5 'mv $B "$B x"; B+=" x"; O=$B/tools/openocd/bin/openocd' ver
echo "$ok passed, $ko failed"; [ $ko = 0 ]
