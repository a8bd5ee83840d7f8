#!/usr/bin/env python3
"""Compiles the whole tree, the files of build/outside-build.txt too, and writes that list anew.

    python3 build/stage.py            # recompute the list, report which listed files now compile
    python3 build/stage.py --keep     # start from the present list instead of an empty one (faster)
    python3 build/stage.py --errors F # print the compiler's errors for source file F (path under src/main/java)

It runs `mvn -o compile` over and over: each file of src/main/java that Kotlin or javac rejects goes on the list,
until the rest compiles. stubs/ and the generated R classes must compile: when one of them fails, the script
prints its errors and stops without writing the list.
The errors of the last round of each file are kept in target/stage-errors/ (one .txt per source file).
"""
import os, re, subprocess, sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
LIST = os.path.join(ROOT, 'build', 'outside-build.txt')
ERRDIR = os.path.join(ROOT, 'target', 'stage-errors')
KT = re.compile(r'^(?:\[ERROR\] |e: )file://(\S+?\.kt):(\d+):(\d+) (.*)$')
JAVA = re.compile(r'^\[ERROR\] (/\S+?\.(?:java|kt)):\[(\d+),(\d+)\] (.*)$')


def first_commit_files():
    first = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], cwd=ROOT, capture_output=True,
                           text=True, check=True).stdout.split()[-1]
    out = subprocess.run(['git', 'ls-tree', '-r', '--name-only', first, 'src/main/java'], cwd=ROOT,
                         capture_output=True, text=True, check=True).stdout.split('\n')
    return {p for p in out if p.endswith(('.java', '.kt'))}


def to_repo_path(path):
    for prefix, repl in ((os.path.join(ROOT, 'target', 'staged-src') + '/', 'src/main/java/'),
                         (ROOT + '/', '')):
        if path.startswith(prefix):
            return repl + path[len(prefix):]
    return path


def write_list(files):
    with open(LIST, 'w') as f:
        for p in sorted(files):
            f.write(p + '\n')


def compile_once():
    r = subprocess.run(['mvn', '-B', '-o', 'compile', '-DskipTests'], cwd=ROOT, stdout=subprocess.PIPE,
                       stderr=subprocess.STDOUT, text=True)
    errors = {}
    last = None
    for line in r.stdout.splitlines():
        m = KT.match(line) or JAVA.match(line)
        if m:
            last = errors.setdefault(to_repo_path(m.group(1)), [])
            last.append(f'{m.group(2)}:{m.group(3)} {m.group(4)}')
        elif last is not None and line.startswith('  ') and line.strip().startswith(('symbol', 'location')):
            last[-1] += ' | ' + ' '.join(line.split())
        else:
            last = None
    return r.returncode, errors, r.stdout


def main():
    if '--errors' in sys.argv:
        f = sys.argv[sys.argv.index('--errors') + 1].replace('src/main/java/', '')
        p = os.path.join(ERRDIR, f.replace('/', '_') + '.txt')
        print(open(p).read() if os.path.exists(p) else f'no errors kept for {f}')
        return 0
    first = first_commit_files()
    before = set(open(LIST).read().split()) if os.path.exists(LIST) else set()
    outside = set(before) if '--keep' in sys.argv else set()
    os.makedirs(ERRDIR, exist_ok=True)
    for f in os.listdir(ERRDIR):
        os.remove(os.path.join(ERRDIR, f))
    rnd = 0
    while True:
        rnd += 1
        write_list(outside)
        rc, errors, log = compile_once()
        if rc == 0:
            break
        if not errors:
            write_list(before)
            print(log[-6000:])
            print('stage.py: the build failed without a file error (see above); the list is left as it was')
            return 1
        strangers = {p: e for p, e in errors.items() if not p.startswith('src/main/java/')}
        if strangers:
            write_list(before)
            for p, e in strangers.items():
                print(f'{p}:')
                for x in e[:30]:
                    print('   ', x)
            print('stage.py: stubs/ and the R classes must compile; the list is left as it was')
            return 1
        for p, e in errors.items():
            with open(os.path.join(ERRDIR, p.replace('src/main/java/', '').replace('/', '_') + '.txt'), 'w') as f:
                f.write(f'# round {rnd}\n' + '\n'.join(e) + '\n')
        outside |= set(errors)
        print(f'round {rnd}: {len(errors)} files fail, {len(outside)} outside the build', flush=True)
    joined = sorted(before - outside)
    left = sorted(outside - before)
    print(f'stage.py: {len(first - outside)} of {len(first)} first-commit files compile; '
          f'{len(outside)} outside the build, {len(outside - first)} of them new files')
    for p in joined:
        print('  now compiles:', p)
    for p in left:
        print('  no longer compiles:', p)
    return 0


if __name__ == '__main__':
    sys.exit(main())
