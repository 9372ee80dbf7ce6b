#!/usr/bin/env bash
# Starts this machine's PostgreSQL cluster and creates the test database "wmtest"
# (user wmtest, password wmtest) on 127.0.0.1:5432, if it is not there yet.
set -euo pipefail
cluster=$(pg_lsclusters -h | awk 'NR==1{print $1" "$2}')
[ -n "$cluster" ] || { pg_createcluster 15 main >/dev/null; cluster="15 main"; }
pg_ctlcluster $cluster start 2>/dev/null || true
for i in $(seq 30); do pg_isready -h 127.0.0.1 -q && break; sleep 1; done
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_roles WHERE rolname='wmtest'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE USER wmtest PASSWORD 'wmtest'\""
su postgres -c "psql -qtAc \"SELECT 1 FROM pg_database WHERE datname='wmtest'\"" | grep -q 1 \
  || su postgres -c "psql -qc \"CREATE DATABASE wmtest OWNER wmtest\""
