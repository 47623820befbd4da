#!/usr/bin/env bash
# Starts the Eclipse workbench with the jedp viewer and the ERP stand-in of stubs/ on a data file.
#   ./workbench.sh start [DATA.json]  builds if needed, opens the viewer perspective (data: stubs/sample.json)
#   ./workbench.sh test               runs the tests inside the workbench on tests/data/test.json
# Uses the display it is given; without one it starts Xvfb.
set -eu
root=$(cd "$(dirname "$0")" && pwd)
mode=${1:-start}
bundles=$root/host/target/bundles
if [ "$mode" = start ] && [ ! -f "$bundles/de.dalrivex.erp.wb.jedp.viewer-1.0.0.jar" ]; then
	(cd "$root" && mvn -q -B -DskipTests install)
fi
run=$root/host/target/run-$mode
rm -rf "$run/configuration"
mkdir -p "$run/configuration"
if [ "$mode" = test ]; then
	data=$root/tests/data/test.json
	rm -rf "$run/workspace" "$run/prefs"
	vm=(-Djava.util.prefs.userRoot="$run/prefs")
	extra=(-application de.dalrivex.erp.wb.jedp.viewer.testapplication)
else
	data=$(realpath "${2:-$root/stubs/sample.json}")
	vm=()
	extra=(-perspective de.dalrivex.erp.wb.jedp.viewer.perspective)
fi

# every jar with OSGi headers but the framework and the launcher; the test fragment only for tests
list=""
for jar in "$bundles"/*.jar; do
	name=$(basename "$jar")
	case $name in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;; esac
	case $name in *.tests-*) [ "$mode" = test ] || continue ;; esac
	unzip -p "$jar" META-INF/MANIFEST.MF 2>/dev/null | grep -q '^Bundle-SymbolicName' || continue
	case $name in
	org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
	org.eclipse.core.runtime-*) start=@start ;;
	*) start= ;;
	esac
	list="$list${list:+,}reference:file:$jar$start"
done
cat > "$run/configuration/config.ini" <<INI
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
eclipse.ignoreApp=false
osgi.clean=true
INI

xvfb=
if [ -z "${DISPLAY:-}" ]; then
	n=90
	while [ -e /tmp/.X$n-lock ]; do n=$((n + 1)); done
	Xvfb :$n -screen 0 1600x1000x24 >/dev/null 2>&1 &
	xvfb=$!
	export DISPLAY=:$n
	sleep 1
fi
export GDK_BACKEND=x11 NO_AT_BRIDGE=1
rc=0
java "${vm[@]}" -Djedp.data="$data" -Dosgi.framework="file:$(ls "$bundles"/org.eclipse.osgi-*.jar)" \
	-jar "$(ls "$bundles"/org.eclipse.equinox.launcher-*.jar)" \
	-configuration "$run/configuration" -data "$run/workspace" -consoleLog "${extra[@]}" \
	|| rc=$?
[ -z "$xvfb" ] || kill "$xvfb" 2>/dev/null || true
exit "${rc:-0}"
