"""Stand-in for the app's content server (feeds, config, cards), which can't be had: serves a folder
of feed files over HTTP on 127.0.0.1. The request path names the file under the folder; the query is
ignored (the app adds its default parameters to every request); a path whose file is missing is
tried with .xml, then .json added, so /app/Events is DIR/app/Events, DIR/app/Events.xml or
DIR/app/Events.json. Anything else is 404. Usage: serve.py DIR PORT"""
import os
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote, urlsplit

ROOT = os.path.realpath(sys.argv[1])
TYPES = {'.xml': 'text/xml', '.json': 'application/json'}


class Feeds(BaseHTTPRequestHandler):
    def do_GET(self):
        base = os.path.realpath(os.path.join(ROOT, unquote(urlsplit(self.path).path).lstrip('/')))
        for path in (base, base + '.xml', base + '.json'):
            if path.startswith(ROOT + os.sep) and os.path.isfile(path):
                with open(path, 'rb') as f:
                    body = f.read()
                self.send_response(200)
                self.send_header('Content-Type', TYPES.get(os.path.splitext(path)[1], 'application/octet-stream'))
                self.send_header('Content-Length', str(len(body)))
                self.end_headers()
                self.wfile.write(body)
                return
        self.send_error(404)


ThreadingHTTPServer(('127.0.0.1', int(sys.argv[2])), Feeds).serve_forever()
