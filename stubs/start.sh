#!/usr/bin/env bash
# Starts the FastDFS stand-in (stubs/FastdfsStandIn.java) on port 22122, storing under data/fastdfs,
# and a local redis-server when none answers on 6379; waits until both answer.
cd "$(dirname "$0")/.." || exit 1
mkdir -p data
answers() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
if ! answers 6379; then
  redis-server --port 6379 --bind 127.0.0.1 --daemonize yes --dir "$PWD/data" >/dev/null
fi
if ! answers 22122; then
  nohup java stubs/FastdfsStandIn.java 22122 data/fastdfs >data/fastdfs.log 2>&1 &
fi
for _ in $(seq 60); do
  answers 6379 && answers 22122 && exit 0
  sleep 1
done
echo "stubs/start.sh: redis or the FastDFS stand-in did not answer" >&2
exit 1
