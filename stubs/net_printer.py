#!/usr/bin/env python3
"""Stand-in for the network ESC/POS printer that PrinterESCNetwork writes to over TCP.

Listens on a port of this machine and appends every byte received to the output file, one
connection after another, printing the readable text of each job.

    python3 stubs/net_printer.py [port] [--out FILE]
"""
import argparse
import os
import socketserver
import tempfile


class Handler(socketserver.StreamRequestHandler):
    out = None

    def handle(self):
        datos = self.rfile.read()
        with open(self.out, "ab") as f:
            f.write(datos)
        texto = bytes(b for b in datos if b in (10, 13) or 32 <= b < 127).decode("ascii")
        print("Trabajo de %d bytes:\n%s" % (len(datos), texto), flush=True)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("port", nargs="?", type=int, default=9100)
    ap.add_argument("--out", default=os.path.join(tempfile.gettempdir(), "pedidos_impresora.bin"))
    a = ap.parse_args()
    Handler.out = a.out
    socketserver.ThreadingTCPServer.allow_reuse_address = True
    srv = socketserver.ThreadingTCPServer(("", a.port), Handler)
    print("Network printer stand-in on port %d" % srv.server_address[1], flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
