#!/bin/bash
# Starts a local OpenSSH server (Debian's openssh-server, sshd with internal-sftp only) on 127.0.0.1:2022
# for the SFTP test (NewSftpLocationDialogTest). Needs root. Login sftptest:sftptest, chrooted to $DIR/root, as
# sftp://sftptest@127.0.0.1:2022/; its folder /files holds hello.txt ("hello sftp").
# Stop it with: kill $(cat $DIR/sshd.pid)
set -euo pipefail
DIR=${1:-/srv/sftp-test}
PORT=${SFTP_PORT:-2022}
id sftptest >/dev/null 2>&1 || useradd --system --no-create-home --shell /usr/sbin/nologin sftptest
echo 'sftptest:sftptest' | chpasswd
if [ -f "$DIR/sshd.pid" ] && kill -0 "$(cat "$DIR/sshd.pid")" 2>/dev/null; then
    kill "$(cat "$DIR/sshd.pid")"; sleep 1
fi
rm -rf "$DIR"
# The chroot and each folder above it must belong to root and be writable by no one else.
mkdir -p "$DIR/root/files" /run/sshd
chmod 755 "$DIR" "$DIR/root"
printf 'hello sftp' > "$DIR/root/files/hello.txt"
chown -R sftptest "$DIR/root/files"
ssh-keygen -q -t ed25519 -N '' -f "$DIR/host_key"
cat > "$DIR/sshd_config" <<CONF
ListenAddress 127.0.0.1
Port $PORT
HostKey $DIR/host_key
PidFile $DIR/sshd.pid
UsePAM no
PasswordAuthentication yes
KbdInteractiveAuthentication no
PermitRootLogin no
AllowUsers sftptest
Subsystem sftp internal-sftp
ChrootDirectory $DIR/root
ForceCommand internal-sftp
AllowTcpForwarding no
X11Forwarding no
CONF
/usr/sbin/sshd -f "$DIR/sshd_config" -E "$DIR/sshd.log"
for i in $(seq 50); do
    (exec 3<>/dev/tcp/127.0.0.1/$PORT) 2>/dev/null && exit 0
    sleep 0.2
done
echo "sshd did not start; see $DIR/sshd.log" >&2
exit 1
