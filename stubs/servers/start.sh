#!/usr/bin/env bash
# Arranca en segundo plano los servidores stand-in que usan los tests y el arranque del README.
set -euo pipefail
cd "$(dirname "$0")"
pkill -f "node panel.js" || true
pkill -f "http.server 9000" || true
pkill -f "node tracker.js" || true
[ -d node_modules ] || npm ci --silent --no-audit --no-fund
: > panel.log
nohup node panel.js > panel.out 2>&1 &
# Origen: un MP4 de prueba hecho aquí con ffmpeg, servido como ficheros estáticos.
mkdir -p origen
[ -f origen/a.mp4 ] || ffmpeg -v error -f lavfi -i testsrc=duration=20:size=320x240:rate=25 -pix_fmt yuv420p origen/a.mp4
# Un canal en vivo: lista HLS y segmentos de dos segundos.
mkdir -p origen/live/u/p
[ -f origen/live/u/p/77.m3u8 ] || ffmpeg -v error -f lavfi -i testsrc=duration=12:size=160x120:rate=25 -c:v mpeg2video -f hls -hls_time 2 -hls_list_size 0 -hls_segment_filename origen/live/u/p/77_%d.ts origen/live/u/p/77.m3u8
nohup node tracker.js > tracker.out 2>&1 &
nohup python3 -m http.server 9000 --bind 127.0.0.1 --directory origen > origen.out 2>&1 &
for puerto in 9100 9000 9200; do
  for i in $(seq 1 50); do
    (echo > /dev/tcp/127.0.0.1/$puerto) 2>/dev/null && break
    sleep 0.1
  done
done
