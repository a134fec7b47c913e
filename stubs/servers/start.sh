#!/usr/bin/env bash
# Arranca en segundo plano los servidores stand-in que usan los tests y el arranque del README.
set -euo pipefail
cd "$(dirname "$0")"
pkill -f "node panel.js" || true
pkill -f "http.server 9000" || true
: > panel.log
nohup node panel.js > panel.out 2>&1 &
# Origen: un MP4 de prueba hecho aquí con ffmpeg, servido como ficheros estáticos.
mkdir -p origen
[ -f origen/a.mp4 ] || ffmpeg -v error -f lavfi -i testsrc=duration=20:size=320x240:rate=25 -pix_fmt yuv420p origen/a.mp4
nohup python3 -m http.server 9000 --bind 127.0.0.1 --directory origen > origen.out 2>&1 &
for puerto in 9100 9000; do
  for i in $(seq 1 50); do
    (echo > /dev/tcp/127.0.0.1/$puerto) 2>/dev/null && break
    sleep 0.1
  done
done
