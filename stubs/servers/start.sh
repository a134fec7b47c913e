#!/usr/bin/env bash
# Arranca en segundo plano los servidores stand-in que usan los tests y el arranque del README.
set -euo pipefail
cd "$(dirname "$0")"
pkill -f "node panel.js" || true
: > panel.log
nohup node panel.js > panel.out 2>&1 &
for i in $(seq 1 50); do
  (echo > /dev/tcp/127.0.0.1/9100) 2>/dev/null && break
  sleep 0.1
done
