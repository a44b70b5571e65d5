#!/usr/bin/env python3
"""Stand-in for the geocoding and directions web service that GMapsActivity asks.

Answers /maps/api/geocode/json from the addresses under "geocodificacion" in stubs/data.json and
/maps/api/directions/json with routes between the two points (straight, and by latitude first
then longitude), each with its encoded polyline and one step per turn, in the service's JSON.
The app's URLs are kept; the run reaches this server through its own URL handler.

    python3 stubs/maps_server.py [port] [--data FILE]
"""
import argparse
import json
import math
import os
import unicodedata
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse


def normal(s):
    s = unicodedata.normalize("NFD", s.lower())
    return "".join(c for c in s if c.isalnum() or c == " ").split()


def encode(points):
    """The service's encoded polyline format of a list of (lat, lng)."""
    out, plat, plng = [], 0, 0
    for lat, lng in points:
        for v, prev in ((round(lat * 1e5), plat), (round(lng * 1e5), plng)):
            d = v - prev
            d = ~(d << 1) if d < 0 else d << 1
            while d >= 0x20:
                out.append(chr((0x20 | (d & 0x1f)) + 63))
                d >>= 5
            out.append(chr(d + 63))
        plat, plng = round(lat * 1e5), round(lng * 1e5)
    return "".join(out)


def metros(a, b):
    dlat, dlng = math.radians(b[0] - a[0]), math.radians(b[1] - a[1])
    h = math.sin(dlat / 2) ** 2 + math.cos(math.radians(a[0])) * math.cos(math.radians(b[0])) * math.sin(dlng / 2) ** 2
    return 2 * 6371000 * math.asin(math.sqrt(h))


def rumbo(a, b):
    ang = math.degrees(math.atan2(b[1] - a[1], b[0] - a[0])) % 360
    return ["norte", "noreste", "este", "sureste", "sur", "suroeste", "oeste", "noroeste"][int((ang + 22.5) // 45) % 8]


def ruta(puntos):
    pasos = [{"html_instructions": "Dirigirse al <b>%s</b> %d m" % (rumbo(a, b), metros(a, b)),
              "distance": {"value": int(metros(a, b))}} for a, b in zip(puntos, puntos[1:]) if a != b]
    total = sum(p["distance"]["value"] for p in pasos)
    return {"overview_polyline": {"points": encode(puntos)},
            "legs": [{"distance": {"value": total}, "steps": pasos}]}


class Handler(BaseHTTPRequestHandler):
    lugares = []

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        if u.path.endswith("/geocode/json"):
            pedidas = set(normal(q.get("address", "")))
            res = [{"formatted_address": l["direccion"], "geometry": {"location": {"lat": l["lat"], "lng": l["lng"]}}}
                   for l in self.lugares if set(normal(l["direccion"])) <= pedidas]
            r = {"status": "OK" if res else "ZERO_RESULTS", "results": res}
        elif u.path.endswith("/directions/json"):
            o = tuple(float(x) for x in q["origin"].split(","))
            d = tuple(float(x) for x in q["destination"].split(","))
            rutas = [ruta([o, d])]
            if q.get("alternatives") == "true":
                rutas.append(ruta([o, (d[0], o[1]), d]))
            r = {"status": "OK", "routes": rutas}
        else:
            self.send_error(404)
            return
        body = json.dumps(r, ensure_ascii=False).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("port", nargs="?", type=int, default=8081)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    a = ap.parse_args()
    with open(a.data, encoding="utf-8") as f:
        Handler.lugares = json.load(f)["geocodificacion"]
    srv = ThreadingHTTPServer(("", a.port), Handler)
    print("Maps stand-in on port %d" % srv.server_address[1], flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
