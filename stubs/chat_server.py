"""Stand-in for the chat server: keeps the users of users.json and, in memory, conversations,
messages and uploads, and answers from them."""
import json, os, sys, time
from email.parser import BytesParser
from http.server import BaseHTTPRequestHandler, HTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
USERS = json.load(open(HERE + '/users.json'))
files = {'/files/%s/%s' % (d, n): open('%s/files/%s/%s' % (HERE, d, n), 'rb').read()
         for d in ('avatars', 'emoticons') for n in sorted(os.listdir(HERE + '/files/' + d))}
pairs, msgs = {}, []


def ago(t):
    n, unit = int(time.time() - t), 'second'
    for size, name in (60, 'minute'), (60, 'hour'), (24, 'day'):
        if n < size:
            break
        n, unit = n // size, name
    return '%d:%s%s-ago' % (n, unit, 's' * (n != 1))


class Handler(BaseHTTPRequestHandler):
    def answer(self, body):
        body = body if type(body) is bytes else json.dumps(body).encode()
        self.send_response(200 if body != b'null' else 404)
        self.send_header('Content-Length', str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def url(self, path):
        return path and 'http://%s%s' % (self.headers['Host'], path)

    def shown(self, m, me):
        return dict(m, image=self.url(m['image']), time=ago(m['t']), status='1', fromMe=m['by'] == me,
                    avatar=self.url('/files/avatars/%s.png' % m['by']))

    def do_GET(self, form=(), image=None):
        path, query = urlsplit(self.path)[2:4]
        q = dict(parse_qsl(query, True), **dict(form))
        me, to = q.get('userid'), q.get('to')
        cid = q.get('cid') or next((c for c in pairs if pairs[c] == {me, to}), str(len(pairs) + 1))
        if path == '/chat/messages':
            self.answer([self.shown(m, me) for m in msgs if m['cid'] == cid])
        elif path == '/chat/send':
            pairs.setdefault(cid, {me, to})
            name = image and '/files/%d-%s' % (len(files), image[0]) or ''
            if image:
                files[name] = image[1]
            msgs.append(dict(cid=cid, by=me, text=q.get('text', ''), image=name, t=time.time()))
            self.answer(self.shown(msgs[-1], me))
        elif path == '/chat/identity':
            self.answer(dict(status=1, dataOne=to, dataTwo=USERS[to], dataThree=self.url('/files/avatars/%s.png' % to))
                        if to in USERS else dict(status=0))
        elif path == '/emoticons':
            self.answer({':%s:' % f[17:-4]: self.url(f) for f in files if f.startswith('/files/emoticons/')})
        else:
            self.answer(files.get(path))

    def do_POST(self):
        body = self.rfile.read(int(self.headers['Content-Length']))
        kind = self.headers['Content-Type']
        if kind.startswith('multipart/'):
            part = BytesParser().parsebytes(b'Content-Type: ' + kind.encode() + b'\r\n\r\n' + body).get_payload()[0]
            self.do_GET((), (part.get_filename(), part.get_payload(decode=True)))
        else:
            self.do_GET(parse_qsl(body.decode(), True))


HTTPServer(('localhost', int((sys.argv + ['8080'])[1])), Handler).serve_forever()
