// Stand-in del tracker de señalización (socket.io): "join" mete al equipo en la sala de su canal y
// contesta con los peers que ya están y credenciales TURN de corta vida; "offer", "answer" y
// "candidate" van al targetPeerId con fromPeerId del que los manda.
const { Server } = require('socket.io');
const crypto = require('crypto');
const secreto = crypto.randomBytes(16);
const io = new Server(Number(process.env.TRACKER_PORT || 9200));
io.on('connection', (socket) => {
  socket.on('join', (pedido, ack) => {
    const sala = 'canal:' + String((pedido && pedido.canal) || '');
    const peers = [...(io.sockets.adapter.rooms.get(sala) || [])];
    socket.join(sala);
    const username = Math.floor(Date.now() / 1000 + 3600) + ':' + socket.id;
    const credential = crypto.createHmac('sha1', secreto).update(username).digest('base64');
    if (typeof ack === 'function') ack({ peers, turn: { urls: ['turn:127.0.0.1:3478'], username, credential } });
  });
  for (const evento of ['offer', 'answer', 'candidate']) {
    socket.on(evento, (mensaje) => {
      if (!mensaje || !mensaje.targetPeerId) return;
      const { targetPeerId, ...resto } = mensaje;
      io.to(targetPeerId).emit(evento, { ...resto, fromPeerId: socket.id });
    });
  }
});
