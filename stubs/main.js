// Stand-in for the game's server: serves a page on a free loopback port, reports in status.json,
// and ends when its standard input closes.
const fs = require('fs'), http = require('http');
const status = s => fs.writeFileSync('status.json', JSON.stringify(s));
status({starting: true});
const server = http.createServer((req, res) => res.end('Game stand-in'));
server.on('error', e => status({ok: false, error: String(e)}));
server.listen(0, '127.0.0.1', () => status({ok: true, port: server.address().port}));
process.stdin.on('end', process.exit).resume();
