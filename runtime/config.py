#!/usr/bin/env python3
"""Writes RUNTIME/configuration/config.ini: every bundle of RUNTIME/plugins, started as the IDE needs.
Usage: config.py RUNTIME"""
import os, sys, zipfile

START = {'org.eclipse.equinox.common': '@2:start', 'org.apache.felix.scr': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.apache.aries.spifly.dynamic.bundle': '@2:start',
         'org.eclipse.core.runtime': '@start'}


def headers(jar):
    with zipfile.ZipFile(jar) as z:
        text = z.read('META-INF/MANIFEST.MF').decode('utf-8', 'replace').replace('\r\n', '\n').replace('\n ', '')
    return dict(line.split(':', 1) for line in text.split('\n') if ':' in line)


runtime = os.path.abspath(sys.argv[1])
plugins = os.path.join(runtime, 'plugins')
bundles = []
for name in sorted(os.listdir(plugins)):
    h = headers(os.path.join(plugins, name)) if name.endswith('.jar') else {}
    bsn = h.get('Bundle-SymbolicName', '').split(';')[0].strip()
    if bsn and bsn not in ('org.eclipse.osgi', 'org.eclipse.equinox.launcher'):
        start = '' if 'Fragment-Host' in h else START.get(bsn, '')
        bundles.append('reference:file:' + os.path.join(plugins, name) + start)
os.makedirs(os.path.join(runtime, 'configuration'), exist_ok=True)
with open(os.path.join(runtime, 'configuration', 'config.ini'), 'w') as out:
    out.write('osgi.bundles=' + ',\\\n '.join(bundles) + '\n')
    out.write('osgi.bundles.defaultStartLevel=4\neclipse.application=org.eclipse.ui.ide.workbench\n')
