#!/usr/bin/env bash
# Compiles the whole tree of src/main/java (profile "whole"; build/left-out.txt aside) and lists its errors per part.
#   build/whole-tree.sh            errors per part
#   build/whole-tree.sh crm        the errors of the parts whose name contains "crm" (file, line, message)
#   build/whole-tree.sh --reuse .. reads the last run's log instead of compiling
#   BUILD_DIR=/tmp/x build/whole-tree.sh   builds in a folder of its own (default: target)
set -u
cd "$(dirname "$0")/.."
dir=${BUILD_DIR:-$PWD/target}
log=$dir/whole-tree.log
if [ "${1:-}" = "--reuse" ]; then shift; else mkdir -p "$dir"; mvn -B -Pwhole -Dbuild.dir="$dir" compile > "$log" 2>&1; fi
python3 - "$log" "${1:-}" <<'PY'
import re, sys, collections
log, want = sys.argv[1], sys.argv[2]
def part(path):
    p = path.split('-src/', 1)[-1]
    for pre in ('com/pelvara/app/oa/', 'com/pelvara/lib/', 'com/lanritor/', 'com/pelvara/'):
        if p.startswith(pre):
            rest = p[len(pre):].split('/')
            return (pre.split('/')[-2] + '/' if pre != 'com/pelvara/app/oa/' else '') + (rest[0] if len(rest) > 1 else '(root)')
    return '/'.join(p.split('/')[:2])
errs = collections.defaultdict(list)
lines = open(log, encoding='utf-8', errors='replace').read().split('\n')
for i, l in enumerate(lines):
    m = re.match(r'\[ERROR\] (/\S+\.java):\[(\d+),\d+\] (.*)', l)
    if not m: continue
    detail = ' '.join(x.strip() for x in lines[i + 1:i + 3] if x.startswith('  ') and not x.startswith('[')) 
    errs[part(m.group(1))].append('%s:%s %s %s' % (m.group(1).split('-src/', 1)[-1], m.group(2), m.group(3), detail))
if want:
    for p in sorted(errs):
        if want in p: print('\n'.join(errs[p]))
else:
    for p, e in sorted(errs.items(), key=lambda x: -len(x[1])): print('%6d  %s' % (len(e), p))
    print('%6d  total' % sum(len(e) for e in errs.values()))
PY
