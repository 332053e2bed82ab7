#!/usr/bin/env python3
"""Controller stand-in for the terminal app (host program, not part of the app build).

Plays the access-control controller on the terminal's two serial lines:
  * RS485 bus (app = slave, this program = master): a pseudo-terminal linked at <dir>/dev/ttymxc2;
    polls '?'/'~' and object reads/writes (M frames, cmd '3' read / '1' write), answers printed decoded.
  * reader/LED module (app = master, this program = module 0x10): a pseudo-terminal linked at
    <dir>/dev/ttymxc0; answers the app's '11:SV' questions ('NO:' or a queued card 'NO:<card>') and
    prints the LED frames the app sends.
Start it before the app, in (or with --dir pointing at) the directory the app runs in.
Commands come from the command line, then from standard input, one per line (see 'help').
"""
import argparse
import datetime
import os
import queue
import select
import signal
import sys
import termios
import threading
import time
import tty

NAMES = {1: 'DEV', 34: 'TAMPER', 67: 'READER', 68: 'BUZZER', 69: 'LED ARMED', 70: 'LED DISARMED',
         71: 'LED OPEN', 72: 'LED SYSTEM', 73: 'KBD', 74: 'LCD1', 75: 'LCD2', 76: 'RTC', 77: 'LCD3',
         78: 'LCD4', 79: 'LCD5', 80: 'LCD6'}

HELP = """commands (one per line; '#' starts a comment):
  ?                 change poll, prints the changed objects
  ~                 change poll with checksum
  OBJ:AT            read attribute AT of object OBJ (hex), e.g. 1:NA 4C:SV 43:SV 1:IP
  OBJ:AT:VALUE      write, e.g. 23:SV:1 (output 1 on) 44:SV:OK 4A:SV:@1Hello 50:SV:$e@1Line 1:PG:Clear_Buffer
  read OBJ:AT / write OBJ:AT[:VALUE]   the same, explicit
  rtc               write the host's local time to the RTC object (4C)
  card NUMBER       the reader answers its next '11:SV' question with NO:NUMBER
  keep SECONDS      poll every SECONDS (0 = stop) and read SV of each object the poll lists
  sync [SECONDS]    poll until the app answers (default 60 s)
  sleep SECONDS     wait
  quit              remove the links and exit"""


def crc16(data):
    """CRC-16 as the app computes it (poly 0x1021, init 0xFFFF); sent low byte first."""
    crc = 0xFFFF
    for b in data:
        crc = (((crc << 8) | (crc >> 8)) & 0xFFFF) ^ b
        crc ^= (crc & 0xFF) >> 4
        crc ^= (crc << 12) & 0xFFFF
        crc ^= ((crc & 0xFF) << 5) & 0xFFFF
    return crc & 0xFFFF


def frame(lead, addr, cmd, sub, data):
    body = bytes([ord(lead), addr, ord(cmd), sub, len(data)]) + data
    c = crc16(body)
    return b'\xff\xff' + body + bytes([c & 0xFF, c >> 8])


def objname(n):
    if 2 <= n <= 33:
        return 'INP %d' % (n - 1)
    if 35 <= n <= 66:
        return 'OUT %d' % (n - 34)
    if n > 80:
        return 'SDV obj %d' % (n - 80)
    return NAMES.get(n, '?')


class Cipher:
    """The bus encryption the app uses when RS485 encryption is on (key text = app's com485pass)."""

    def __init__(self, password):
        shift = 0
        for i, ch in enumerate(password):
            shift += ord(ch) * 11 + i * 11574816
        self.shift = shift & 0xFFFFFFFF
        self.pcnt = 292
        self.seed = 0

    def rnd(self):
        self.seed = (self.seed * 69069 + 5) & 0xFFFFFFFF
        return (self.seed >> 16) & 0xFF

    def encrypt(self, data):
        r = os.urandom(1)[0] | 0x0C
        p = self.pcnt
        a1 = (p & 0xFF) ^ r
        a2 = ((p >> 8) & 0xFF) ^ ((r + 123) & 0xFF)
        a3 = ((p >> 16) & 0xFF) ^ ((r + 71) & 0xFF)
        r2 = (a3 & 0xF0) | (a2 >> 4)
        r3 = ((a2 << 4) & 0xF0) | (r >> 4)
        r4 = ((r << 4) & 0xF0) | (a1 >> 4)
        mode = (a3 & 0x0F) | ((a1 << 4) & 0xF0)
        self.seed = self.shift ^ ((r2 << 24) | (r3 << 16) | (r4 << 8) | mode)
        return bytes([r4, r3, r2, mode]) + bytes(b ^ self.rnd() for b in data)

    def decrypt(self, block):
        u = (block[2] << 24) | (block[1] << 16) | (block[0] << 8) | block[3]
        self.seed = self.shift ^ u
        return bytes(b ^ self.rnd() for b in block[4:])


class Port:
    """One pseudo-terminal: the master end stays here, the slave end is linked for the app."""

    def __init__(self, link):
        self.master, self.slave = os.openpty()
        tty.setraw(self.slave)
        tty.setraw(self.master)
        self.link = link
        os.makedirs(os.path.dirname(link), exist_ok=True)
        if os.path.lexists(link):
            os.remove(link)
        os.symlink(os.ttyname(self.slave), link)

    def write(self, data):
        os.write(self.master, data)

    def flush_unread(self):
        termios.tcflush(self.slave, termios.TCIFLUSH)

    def remove(self):
        if os.path.islink(self.link):
            os.remove(self.link)


class Controller:
    def __init__(self, args):
        self.id = args.id
        self.out = threading.Lock()
        self.bus = threading.Lock()
        self.rs485 = Port(os.path.join(args.dir, 'dev', 'ttymxc2'))
        self.reader = Port(os.path.join(args.dir, 'dev', 'ttymxc0'))
        self.answers = queue.Queue()
        self.cipher = Cipher(args.password) if args.password is not None else None
        self.cards = queue.Queue()
        self.reader_polls = 0
        self.keep = 0
        self.say('RS485 bus  %s -> %s (terminal id 0x%02X)' % (self.rs485.link, os.ttyname(self.rs485.slave), self.id))
        self.say('reader     %s -> %s' % (self.reader.link, os.ttyname(self.reader.slave)))
        threading.Thread(target=self.rs485_loop, daemon=True).start()
        threading.Thread(target=self.reader_loop, daemon=True).start()
        threading.Thread(target=self.keep_loop, daemon=True).start()

    def say(self, text):
        with self.out:
            print(text, flush=True)

    # ---- RS485 side: the app answers -------------------------------------------------------
    def rs485_loop(self):
        buf = b''
        while True:
            r, _, _ = select.select([self.rs485.master], [], [], 0.1)
            if r:
                try:
                    buf += os.read(self.rs485.master, 4096)
                except OSError:
                    time.sleep(0.1)
                    continue
            buf = self.split_answers(buf, bool(r))

    def split_answers(self, buf, more):
        while buf:
            if buf[0] == 0xFF:
                buf = buf[1:]
            elif buf[0] == ord('S'):
                if len(buf) < 5 or len(buf) < 7 + buf[4]:
                    return buf if more else b''
                n = buf[4]
                self.answers.put(('S', buf[:7 + n]))
                buf = buf[7 + n:]
            elif buf[0] == ord('@'):
                end = buf.find(b'\x00', 2)
                if end < 0:
                    return buf if more else b''
                if self.expect_sum:
                    if len(buf) < end + 2:
                        return buf if more else b''
                    end += 1
                self.answers.put(('@', buf[:end + 1]))
                buf = buf[end + 1:]
            else:
                self.say('bus: stray byte 0x%02X' % buf[0])
                buf = buf[1:]
        return buf

    expect_sum = False

    def next_answer(self, timeout=1.0):
        try:
            return self.answers.get(timeout=timeout)
        except queue.Empty:
            return None

    def poll(self, withsum=False, quiet=False):
        with self.bus:
            self.drain()
            self.expect_sum = withsum
            if withsum:
                k = (self.id + 0x7E) & 0xFF
                self.rs485.write(bytes([ord('~'), self.id, 0xFF if k == 0x3F else k]))
            else:
                self.rs485.write(bytes([ord('?'), self.id]))
            a = self.next_answer()
            self.expect_sum = False
        if a is None:
            if not quiet:
                self.say('poll: no answer')
            return None
        data = a[1]
        objs = list(data[2:data.index(0, 2)])
        text = 'poll: changed %s' % (', '.join('%X (%s)' % (o, objname(o)) for o in objs) if objs else 'none')
        if withsum:
            s = sum(data[:-2]) & 0xFF
            text += ', sum %02X %s' % (data[-1], 'ok' if s == data[-1] else 'BAD (expected %02X)' % s)
        if not quiet or objs:
            self.say(text)
        return objs

    def drain(self):
        while not self.answers.empty():
            self.answers.get_nowait()

    def request(self, param, write):
        data = param.encode('utf-8')
        cmd = '1' if write else '3'
        with self.bus:
            self.drain()
            if self.cipher is None:
                self.rs485.write(frame('M', self.id, cmd, 0x00, data))
            else:
                self.rs485.write(frame('M', self.id, cmd, 0x08, self.cipher.encrypt(data)))
            a = self.next_answer()
        if a is None:
            self.say('%s %s: no answer' % ('write' if write else 'read', param))
            return None
        f = a[1]
        if a[0] != 'S':
            self.say('%s %s: unexpected %r' % ('write' if write else 'read', param, f))
            return None
        n = f[4]
        body = f[5:5 + n]
        good = crc16(f[:5 + n]) == (f[5 + n] | (f[6 + n] << 8))
        note = ''
        if f[3] & 0x08 and self.cipher is not None:
            body = self.cipher.decrypt(body)
            note = ' (encrypted)'
        text = body.decode('utf-8', 'replace')
        if text.startswith('E70') and self.cipher is not None:
            self.cipher.pcnt = int(text[3:], 16) + 1
            note += ' -> counter set to %d, send again' % self.cipher.pcnt
        elif self.cipher is not None and f[3] & 0x08:
            self.cipher.pcnt += 1
        self.say('%s %s [%s]: %s%s%s' % ('write' if write else 'read', param,
                                         objname(self.objnum(param)), text, note,
                                         '' if good else ' (CRC BAD)'))
        return text

    @staticmethod
    def objnum(param):
        try:
            return int(param.split(':')[0], 16)
        except ValueError:
            return 0

    def keep_loop(self):
        while True:
            if self.keep <= 0:
                time.sleep(0.2)
                continue
            objs = self.poll(quiet=True)
            for o in objs or []:
                self.request('%X:SV' % o, False)
            time.sleep(self.keep)

    # ---- reader side: the app asks ---------------------------------------------------------
    def reader_loop(self):
        buf = b''
        while True:
            r, _, _ = select.select([self.reader.master], [], [], 0.5)
            if not r:
                continue
            try:
                buf += os.read(self.reader.master, 4096)
            except OSError:
                time.sleep(0.1)
                continue
            while buf:
                if buf[0] != ord('M'):
                    buf = buf[1:]
                    continue
                if len(buf) < 5 or len(buf) < 7 + buf[4]:
                    break
                n = buf[4]
                f, buf = buf[:7 + n], buf[7 + n:]
                self.reader_frame(f)

    def reader_frame(self, f):
        n = f[4]
        param = f[5:5 + n].decode('latin-1')
        if f[1] != 0x10:
            self.say('reader: frame for address 0x%02X: %s' % (f[1], param))
        elif chr(f[2]) == '3' and param == '11:SV':
            self.reader_polls += 1
            try:
                card = self.cards.get_nowait()
            except queue.Empty:
                card = None
            answer = 'NO:' if card is None else 'NO:' + card
            self.reader.write(frame('S', 0x10, '3', 0x00, answer.encode('latin-1')))
            if card is not None:
                self.say('reader: card %s given on question %d' % (card, self.reader_polls))
            elif self.reader_polls == 1:
                self.say('reader: the app asks 11:SV (answered NO: while no card is queued)')
        elif chr(f[2]) == '1':
            self.say('reader: LED %s' % param)
            self.reader.write(frame('S', 0x10, '1', 0x00, b'E00'))
        else:
            self.say('reader: %s %s' % (chr(f[2]), param))

    # ---- commands ----------------------------------------------------------------------------
    def run(self, line):
        line = line.strip()
        if not line or line.startswith('#'):
            return True
        word, _, rest = line.partition(' ')
        rest = rest.strip()
        if line == '?':
            self.poll()
        elif line == '~':
            self.poll(withsum=True)
        elif word == 'help':
            self.say(HELP)
        elif word == 'quit':
            return False
        elif word == 'sleep':
            time.sleep(float(rest or 1))
        elif word == 'keep':
            self.keep = float(rest or 1)
        elif word == 'card':
            self.cards.put(rest)
            self.say('reader: card %s queued' % rest)
        elif word == 'sync':
            self.sync(float(rest or 60))
        elif word == 'rtc':
            t = datetime.datetime.now()
            value = '%02X%X%02X%X %02X%02X%02X' % (t.year % 100, t.month, t.day, t.isoweekday() % 7 + 1,
                                                   t.hour, t.minute, t.second)
            self.request('4C:SV:' + value, True)
        elif word in ('read', 'write'):
            self.request(rest, word == 'write')
        elif ':' in line:
            self.request(line, line.count(':') >= 2)
        else:
            self.say('unknown command: %s (try help)' % line)
        return True

    def sync(self, seconds):
        end = time.time() + seconds
        while time.time() < end:
            with self.bus:
                self.rs485.flush_unread()
            if self.poll(quiet=True) is not None:
                self.say('sync: the app answers')
                return
            time.sleep(0.5)
        self.say('sync: no answer within %g s' % seconds)

    def close(self):
        self.rs485.remove()
        self.reader.remove()


def javaint(text):
    """A number as the app's configuration reads it (Integer.decode: 0x.., #.., 0.. octal, decimal)."""
    t = text.strip()
    if t.lower().startswith(('0x', '#')):
        return int(t.lstrip('#').lower().replace('0x', '', 1), 16)
    if len(t) > 1 and t.startswith('0'):
        return int(t, 8)
    return int(t)


def read_config(path):
    """key=value lines of the app's configuration file; empty when there is none."""
    conf = {}
    try:
        with open(path, encoding='latin-1') as f:
            for line in f:
                key, sep, value = line.partition('=')
                if sep and not key.strip().startswith(('#', '!')):
                    conf[key.strip()] = value.strip()
    except OSError:
        pass
    return conf


def main():
    p = argparse.ArgumentParser(description=__doc__, formatter_class=argparse.RawDescriptionHelpFormatter,
                                epilog=HELP)
    p.add_argument('--dir', default='.', help="the app's working directory (links go to DIR/dev/)")
    p.add_argument('--config', default='/data/prfs/rcsname.txt',
                   help="the app's configuration file: rs485id, com485passenable and com485pass are taken from it")
    p.add_argument('--id', default=None, type=javaint,
                   help="the terminal's RS485 id (default: rs485id of the configuration, else 1 as the app)")
    p.add_argument('--password', default=None,
                   help="RS485 encryption key text (default: com485pass of the configuration when "
                        "com485passenable is on); frames go out encrypted")
    p.add_argument('--exit', action='store_true', help='exit after the commands instead of serving on')
    p.add_argument('commands', nargs='*', help='commands run first, in order')
    args = p.parse_args()
    conf = read_config(args.config)
    if args.id is None:
        args.id = javaint(conf.get('rs485id', '1'))
    if args.password is None and conf.get('com485passenable', '').strip() in ('1', 'true'):
        args.password = conf.get('com485pass', '')
    c = Controller(args)
    signal.signal(signal.SIGTERM, lambda *_: sys.exit(0))  # links removed on kill too
    try:
        for cmd in args.commands:
            if not c.run(cmd):
                return
        if not args.exit:
            for line in sys.stdin:
                if not c.run(line):
                    return
            while True:  # standard input ended: keep the ports served
                time.sleep(3600)
    except KeyboardInterrupt:
        pass
    finally:
        c.close()


if __name__ == '__main__':
    main()
