// Stand-in del panel (servidor de informes de fallos): guarda cada POST en panel.log
// (una línea JSON: ruta y campos del formulario) y contesta {"code":"<n>"} con un contador.
const http = require('http');
const fs = require('fs');
const path = require('path');
const log = path.join(__dirname, 'panel.log');
let n = 0;
http.createServer((req, res) => {
  let body = '';
  req.on('data', (d) => { body += d; });
  req.on('end', () => {
    if (req.method !== 'POST') { res.writeHead(404); res.end(); return; }
    const campos = Object.fromEntries(new URLSearchParams(body));
    n += 1;
    fs.appendFileSync(log, JSON.stringify({ n, ruta: req.url, campos }) + '\n');
    res.writeHead(200, { 'Content-Type': 'application/json' });
    res.end(JSON.stringify({ code: String(n) }));
  });
}).listen(Number(process.env.PANEL_PORT || 9100), '127.0.0.1');
