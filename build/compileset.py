#!/usr/bin/env python3
"""Finds the compile set of the project: compiles every main source (src/main/java and stubs/)
with javac, excludes the files with errors, repeats until the rest compiles.
  compileset.py                      report only (how many compile)
  compileset.py --errors REGEX       also print each error of files whose path matches REGEX,
                                     as reported in the round where that file first failed
  compileset.py --write-pom          write the excludes into pom.xml
Run `mvn -B -q generate-sources` once first (R classes, AAR classes)."""
import glob, os, re, subprocess, sys, shutil, tempfile
os.chdir(os.path.join(os.path.dirname(os.path.abspath(__file__)), '..'))
if not os.path.exists('target/classpath.txt'):
    subprocess.run(['mvn','-B','-q','dependency:build-classpath','-Dmdep.outputFile=target/classpath.txt','-Dmdep.includeScope=compile'],check=True)
args=sys.argv[1:]
pat=re.compile(args[args.index('--errors')+1]) if '--errors' in args else None
cp=[l for l in open('target/classpath.txt').read().strip().split(':') if l.endswith('.jar') and not re.search(r'junit|robolectric/(?!android-all)|hamcrest|guava|jspecify|bouncycastle|/asm|conscrypt|icu4j|auto|protobuf|sqlite|javax|error_prone|checker|j2objc|bcprov|mockito|objenesis|byte-buddy|opentest', l)]
cp.append('target/classes')
srcroots=['src/main/java']+[d for d in ['stubs'] if os.path.isdir(d)]
allfiles=sorted(f for r in srcroots for f in glob.glob(r+'/**/*.java',recursive=True))
gen=sorted(glob.glob('target/generated-sources/r/**/*.java',recursive=True))
tmp=tempfile.mkdtemp(prefix='cs-')
excl=set(); it=0; shown={}
while True:
    it+=1
    files=[f for f in allfiles if f not in excl]
    out=tmp+'/out'; shutil.rmtree(out,ignore_errors=True); os.makedirs(out)
    open(tmp+'/files','w').write('\n'.join(files+gen))
    r=subprocess.run(['javac','--release','17','-proc:none','-nowarn','-Xmaxerrs','1000000','-encoding','UTF-8','-d',out,'-cp',':'.join(cp),'@'+tmp+'/files'],capture_output=True,text=True)
    bad=set(); cur=None
    for line in r.stderr.splitlines():
        mm=re.match(r'^(\S+\.java):\d+: error:',line)
        if mm:
            cur=os.path.relpath(mm.group(1)); bad.add(cur)
        elif re.match(r'^\d+ errors?$',line) or line.startswith('Note:'): cur=None
        if cur and pat and pat.search(cur) and (cur not in shown or shown[cur][0]==it):
            shown.setdefault(cur,(it,[]))[1].append(line)
    genbad=[b for b in bad if b.startswith('target/')]
    if genbad: print('errors in generated sources:',genbad); print(r.stderr[:3000]); sys.exit(1)
    print('round',it,'files',len(files),'with errors',len(bad),file=sys.stderr)
    if not bad:
        if r.returncode!=0: print(r.stderr[-3000:]); sys.exit(1)
        break
    excl|=bad
for f in sorted(shown):
    print('\n'.join(shown[f][1]))
shutil.rmtree(tmp,ignore_errors=True)
first=set(subprocess.run(['git','ls-tree','-r','--name-only',subprocess.run(['git','rev-list','--max-parents=0','HEAD'],capture_output=True,text=True).stdout.split()[-1]],capture_output=True,text=True).stdout.split())
new_excl=sorted(f for f in excl if f not in first)
if new_excl: print('NEW files that do not compile:', ' '.join(new_excl))
print('compiling: %d files; excluded: %d (first-commit files excluded: %d)'%(len(allfiles)-len(excl),len(excl),len([f for f in excl if f in first])))
if '--write-pom' in args:
    main=sorted(f[len('src/main/java/'):] for f in excl if f.startswith('src/main/java/'))
    pom=open('pom.xml').read()
    block='<excludes>\n'+''.join('            <exclude>%s</exclude>\n'%f for f in main)+'          </excludes>'
    pom=re.sub(r'<excludes>.*?</excludes>',block,pom,count=1,flags=re.S)
    open('pom.xml','w').write(pom)
