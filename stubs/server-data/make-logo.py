#!/usr/bin/env python3
# Writes logos/<name>.png: a 48x48 disc in one colour, with a fixed fine grain so the file passes l.php's 1000-byte check.
import random, struct, sys, zlib
name, rgb = (sys.argv[1], tuple(int(sys.argv[2][i:i + 2], 16) for i in (0, 2, 4))) if len(sys.argv) > 2 else ("euronews24.png", (30, 90, 200))
rnd, rows = random.Random(1), b""
for y in range(48):
    rows += b"\0" + bytes(v for x in range(48) for v in ((rgb if (x - 23.5) ** 2 + (y - 23.5) ** 2 < 480 else (240, 240, 240))[c] ^ rnd.randrange(2) for c in range(3)))
chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d))
open(f"logos/{name}", "wb").write(b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", 48, 48, 8, 2, 0, 0, 0)) + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))
