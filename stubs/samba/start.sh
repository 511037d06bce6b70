#!/bin/bash
# Starts a local samba (smbd, SMB1 for jcifs 1.3.17) on 127.0.0.1:4450 for the SMB tests (SmbServerTest).
# Needs root and Debian's samba. Share "share" = $DIR/share, login smbtest:smbtest, as smb://smbtest:smbtest@127.0.0.1:4450/share/.
# Holds hello.txt ("hello smb") and the folder docs. Stop it with: kill $(cat $DIR/run/smbd.pid)
set -euo pipefail
DIR=${1:-/tmp/smb-test}
PORT=${SMB_PORT:-4450}
id smbtest >/dev/null 2>&1 || useradd --system --no-create-home --shell /usr/sbin/nologin smbtest
if [ -f "$DIR/run/smbd.pid" ] && kill -0 "$(cat "$DIR/run/smbd.pid")" 2>/dev/null; then
    kill "$(cat "$DIR/run/smbd.pid")"; sleep 1
fi
rm -rf "$DIR"
mkdir -p "$DIR"/{private,lock,state,cache,run,log,share/docs}
printf 'hello smb' > "$DIR/share/hello.txt"
chown -R smbtest "$DIR/share"
cat > "$DIR/smb.conf" <<CONF
[global]
   workgroup = WORKGROUP
   netbios name = SMBTEST
   server role = standalone server
   interfaces = 127.0.0.1
   bind interfaces only = yes
   smb ports = $PORT
   disable netbios = yes
   server min protocol = NT1
   ntlm auth = yes
   lanman auth = no
   passdb backend = tdbsam:$DIR/private/passdb.tdb
   private dir = $DIR/private
   lock directory = $DIR/lock
   state directory = $DIR/state
   cache directory = $DIR/cache
   pid directory = $DIR/run
   ncalrpc dir = $DIR/run/ncalrpc
   log file = $DIR/log/smbd.log
   load printers = no
   printing = bsd
   printcap name = /dev/null
   disable spoolss = yes
[share]
   path = $DIR/share
   read only = no
   valid users = smbtest
   force user = smbtest
CONF
printf 'smbtest\nsmbtest\n' | smbpasswd -c "$DIR/smb.conf" -s -a smbtest >/dev/null
smbd -D -s "$DIR/smb.conf"
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0
    sleep 0.2
done
echo "smbd did not start; see $DIR/log" >&2
exit 1
