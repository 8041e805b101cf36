#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

  python3 build/android_build.py <build dir> <framework-res.apk>

1. Sources: copies src/main/java and stubs/java into <build dir>/build-src, leaving out the files named in
   build/not-compiling-yet.txt and build/left-out.txt (a line ending in '/' leaves out a whole folder).
2. AARs (copied to <build dir>/aar by maven-dependency-plugin): unpacks each, puts its classes (classes.jar and
   libs/*.jar) into <build dir>/classes and filters its res/ for aapt v1 (see README, "Build").
3. Resources: Debian's aapt links src/main/res with the AARs' res into <build dir>/resources.ap_ and writes R
   (final fields) for the app and for each AAR package into <build dir>/generated-sources/r; Robolectric is
   pointed at them by com/android/tools/test_config.properties in <build dir>/test-classes.
4. Native stand-ins: each folder stubs/native/<name>/ is compiled with gcc and the JDK's JNI headers into
   <build dir>/native/lib<name>.so.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
APP_PACKAGE = 'com.ixdario.philipstvapp2'
SOURCE_ROOTS = ['src/main/java', 'stubs/java']
LISTS = ['build/not-compiling-yet.txt', 'build/left-out.txt']


def excluded_paths():
    paths = []
    for name in LISTS:
        path = os.path.join(ROOT, name)
        if not os.path.exists(path):
            continue
        for line in open(path, encoding='utf-8'):
            line = line.split('#', 1)[0].strip()
            if line:
                paths.append(line)
    return paths


def is_excluded(rel, excluded):
    return any(rel == e or (e.endswith('/') and rel.startswith(e)) for e in excluded)


def sync_sources(out):
    """Mirror the compiled sources into out, copying only what changed (javac/kotlinc see stable mtimes)."""
    excluded = excluded_paths()
    wanted = {}
    for source_root in SOURCE_ROOTS:
        base = os.path.join(ROOT, source_root)
        for dirpath, _, files in os.walk(base):
            for f in files:
                if not f.endswith(('.java', '.kt')):
                    continue
                full = os.path.join(dirpath, f)
                rel_root = os.path.relpath(full, ROOT)
                if is_excluded(rel_root, excluded):
                    continue
                wanted[os.path.relpath(full, base)] = full
    for dirpath, _, files in os.walk(out):
        for f in files:
            rel = os.path.relpath(os.path.join(dirpath, f), out)
            if rel not in wanted:
                os.remove(os.path.join(dirpath, f))
    for rel, full in wanted.items():
        dest = os.path.join(out, rel)
        if os.path.exists(dest) and os.path.getmtime(dest) == os.path.getmtime(full) \
                and os.path.getsize(dest) == os.path.getsize(full):
            continue
        os.makedirs(os.path.dirname(dest), exist_ok=True)
        shutil.copy2(full, dest)


def filter_aar_res(name, res):
    """aapt v1 against Android 10's framework-res: drop what it can't read."""
    if name.startswith('core-'):
        for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
            text = open(values, encoding='utf-8').read()
            new = text.replace('<attr name="android:lStar"/>', '')
            if new != text:
                open(values, 'w', encoding='utf-8').write(new)
    # activity, lifecycle, savedstate, ...: <id name=".."/> is aapt2's form
    for values in glob.glob(os.path.join(res, 'values*', '*.xml')):
        text = open(values, encoding='utf-8').read()
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
        if new != text:
            open(values, 'w', encoding='utf-8').write(new)
    if name.startswith('material-'):
        for pattern in ('material_*timepicker*.xml', 'material_clock*.xml', 'material_radial_view_group.xml'):
            for f in glob.glob(os.path.join(res, 'layout*', pattern)):
                os.remove(f)


def unpack_aars(build_dir):
    aar_dir = os.path.join(build_dir, 'aar')
    unpacked = os.path.join(build_dir, 'aars')
    classes = os.path.join(build_dir, 'classes')
    os.makedirs(classes, exist_ok=True)
    libs = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(unpacked, name)
        stamp = os.path.join(dest, '.unpacked-2')  # -2: with .kotlin_module files
        if not (os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar)):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            res = os.path.join(dest, 'res')
            if os.path.isdir(res):
                filter_aar_res(name, res)
            jars = [os.path.join(dest, 'classes.jar')] + glob.glob(os.path.join(dest, 'libs', '*.jar'))
            for jar in jars:
                if os.path.exists(jar):
                    with zipfile.ZipFile(jar) as z:
                        for entry in z.namelist():
                            if entry.endswith(('.class', '.kotlin_module')):  # .kotlin_module: Kotlin top-level functions
                                z.extract(entry, classes)
            open(stamp, 'w').close()
        manifest = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        res = os.path.join(dest, 'res')
        has_res = os.path.isdir(res) and any(os.scandir(res))
        libs.append((name, package, res if has_res else None))
    return libs


def link_resources(build_dir, framework, libs):
    gen = os.path.join(build_dir, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(build_dir, 'resources.ap_')
    packages = sorted({p for _, p, res in libs if res and p != APP_PACKAGE})
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '-M', os.path.join(ROOT, 'src/main/AndroidManifest.xml'),
           '-I', framework, '-J', gen, '-F', apk,
           '-S', os.path.join(ROOT, 'src/main/res')]
    assets = os.path.join(ROOT, 'src/main/assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    for _, _, res in libs:
        if res:
            cmd += ['-S', res]
    if packages:
        cmd += ['--extra-packages', ':'.join(packages)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit('aapt failed')
    # core's dropped android:lStar (see filter_aar_res): its colour-list inflater still reads the index on API 31+;
    # point it at the item's own lStar attribute
    for r_java in glob.glob(os.path.join(gen, '**', 'R.java'), recursive=True):
        text = open(r_java, encoding='utf-8').read()
        if 'ColorStateListItem_lStar' in text and 'ColorStateListItem_android_lStar' not in text:
            text = re.sub(r'(public static final int ColorStateListItem_lStar = \d+;)',
                          r'\1 public static final int ColorStateListItem_android_lStar = ColorStateListItem_lStar;',
                          text, count=1)
            open(r_java, 'w', encoding='utf-8').write(text)
    config_dir = os.path.join(build_dir, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as f:
        f.write('android_merged_manifest=%s\n' % os.path.join(ROOT, 'src/main/AndroidManifest.xml'))
        f.write('android_merged_assets=%s\n' % assets)
        f.write('android_resource_apk=%s\n' % apk)
        f.write('android_custom_package=%s\n' % APP_PACKAGE)


def build_natives(build_dir):
    javac = os.path.realpath(shutil.which('javac'))
    java_home = os.path.dirname(os.path.dirname(javac))
    includes = ['-I', os.path.join(java_home, 'include'), '-I', os.path.join(java_home, 'include', 'linux')]
    out = os.path.join(build_dir, 'native')
    os.makedirs(out, exist_ok=True)
    for folder in sorted(glob.glob(os.path.join(ROOT, 'stubs', 'native', '*'))):
        sources = sorted(glob.glob(os.path.join(folder, '*.c')))
        if not sources:
            continue
        lib = os.path.join(out, 'lib%s.so' % os.path.basename(folder))
        if os.path.exists(lib) and all(os.path.getmtime(lib) >= os.path.getmtime(s)
                                       for s in sources + glob.glob(os.path.join(folder, '*.h'))):
            continue
        subprocess.run(['gcc', '-shared', '-fPIC', '-O2', '-Wall'] + includes + ['-o', lib] + sources
                       + ['-lpthread'], check=True)


def main():
    build_dir = os.path.abspath(sys.argv[1])
    framework = sys.argv[2]
    sync_sources(os.path.join(build_dir, 'build-src'))
    libs = unpack_aars(build_dir)
    link_resources(build_dir, framework, libs)
    build_natives(build_dir)


if __name__ == '__main__':
    main()
