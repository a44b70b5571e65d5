#!/usr/bin/env python3
"""Stand-in for the app's REST server, which these machines lack.

Serves from stubs/data.json (or the file given) the companies, profile, clients, articles with
prices per list, stock and current account, with basic auth of the users in that data. Documents
and receipts that the app saves are checked (cipher_text), numbered and kept in memory; the
document query and pending lists return them, typ is their print text, /pdf_comprobante a PDF of
them in Base64, and /pdf_email writes the mail it would send to the log given by --mail-log. A save
or /typ_comprobante that names one of the profile's network printers (id_impresora_ip) also sends
the print text there over TCP, ESC @ first, as the app's own network printing does.

    python3 stubs/rest_server.py [port] [--data FILE] [--printer-port N] [--mail-log FILE]
"""
import argparse
import base64
import copy
import datetime
import hashlib
import json
import os
import socket
import sys
import tempfile
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

TIPOS = {"/pedido": "PED", "/cotiza": "COT", "/comprobante": "FAC", "/remito": "REM"}
TITULOS = {"PED": "PEDIDO", "COT": "COTIZACION", "FAC": "FACTURA", "REM": "REMITO", "REC": "RECIBO"}
# Pending lists: endpoint -> (type of the saved documents listed, type whose saving consumes them)
PENDIENTES = {"/pedidos_pendientes": ("PED", "FAC"), "/pedidos_pendientes_remitir": ("PED", "REM"),
              "/cotizaciones_pendientes": ("COT", "PED")}
DETALLES = {"/detalle_pedido_pendiente": ("PED", "FAC"), "/detalle_pedido_pendiente_remitir": ("PED", "REM"),
            "/detalle_cotizacion_pendiente": ("COT", "PED")}


class Store:
    def __init__(self, data, mail_log):
        self.data = data
        self.mail_log = mail_log
        self.docs = []
        self.numeros = {}
        self.lock = threading.Lock()

    def cliente(self, codigo):
        return next((c for c in self.data["clientes"] if c["codigo_cliente"] == codigo), None)

    def articulo(self, codigo):
        return next((a for a in self.data["articulos"] if a["codigo_articulo"] == codigo), None)

    def articulo_json(self, a, lista, deposito=None):
        r = {k: v for k, v in a.items() if k not in ("precios", "stock")}
        r["numero_lista"] = int(lista or 0)
        lp = next((l for p in self.data["perfiles"].values() for l in p["listas_precio"]
                   if str(l["numero_lista"]) == str(lista)), None)
        r["descripcion_lista"] = lp["desc_lista"] if lp else ""
        r["precio"] = a["precios"].get(str(lista), 0.0)
        r["foto"] = ""
        r["stock"] = self.stock(a, deposito)
        return r

    def stock(self, a, deposito=None):
        deps = {d["codigo_deposito"]: d["desc_deposito"] for p in self.data["perfiles"].values() for d in p["depositos"]}
        return [{"codigo_articulo": a["codigo_articulo"], "codigo_deposito": d, "desc_deposito": deps.get(d, d),
                 "stock": s, "stock_ventas": s / (a["equivalencia"] or 1)}
                for d, s in a["stock"].items() if not deposito or d == deposito]

    def numerar(self, tipo, talonario):
        n = self.numeros.get((tipo, talonario), 0) + 1
        self.numeros[(tipo, talonario)] = n
        return "%04d-%08d" % (talonario, n)

    def guardar(self, tipo, doc, usuario):
        with self.lock:
            doc["tipo_comprobante"] = tipo
            doc["numero_comprobante"] = self.numerar(tipo, int(doc.get("talonario") or 0))
            doc["usuario_ingreso"] = usuario
            doc["estado"] = "PENDIENTE" if tipo in ("PED", "COT") else "EMITIDO"
            cli = doc.get("datos_cliente") or self.cliente(doc.get("codigo_cliente")) or {}
            doc["codigo_cliente"] = doc.get("codigo_cliente") or cli.get("codigo_cliente", "")
            doc["nombre_cliente"] = cli.get("nombre_cliente", "")
            for i, d in enumerate(doc.get("detalle") or []):
                d["renglon"] = i + 1
                d["pendiente"] = {c: d.get("cantidad", 0) for (t, c) in PENDIENTES.values() if t == tipo}
                self.consumir(d, tipo)
            for c in doc.get("comprobantes") or []:
                for cuota in self.data["cuenta_corriente"]:
                    if cuota["numero_comprobante"] == c.get("numero_comprobante"):
                        cuota["saldo_vencimiento"] = round(cuota["saldo_vencimiento"] - c.get("importe", 0), 2)
            self.docs.append(doc)
            return doc

    def consumir(self, linea, tipo):
        """A line taken from a pending order or quote lowers what is still pending of it."""
        for origen, tal, num, ren, cant in (("PED", "talonario_pedido", "numero_pedido", "renglon_pedido", "cantidad"),
                                            ("COT", "talonario_cotiza", "numero_cotiza", "renglon_cotiza", "cantidad")):
            if not linea.get(num):
                continue
            for d in self.docs:
                if d["tipo_comprobante"] == origen and d["talonario"] == linea.get(tal) \
                        and d["numero_comprobante"].strip() == str(linea[num]).strip():
                    for ld in d.get("detalle") or []:
                        if ld["renglon"] == linea.get(ren) and tipo in ld["pendiente"]:
                            ld["pendiente"][tipo] = max(0, ld["pendiente"][tipo] - linea.get(cant, 0))

    def buscar(self, tipo, talonario, numero):
        return next((d for d in self.docs if d["tipo_comprobante"] == tipo and str(d.get("talonario")) == str(talonario)
                     and d["numero_comprobante"] == numero.strip()), None)

    def empresa(self, base):
        return next((e["nombre_empresa"] for e in self.data["empresas"] if e["nombre_base"] == base), base)

    def lineas(self, doc):
        """The document as printed: on the ticket (typ) and in the PDF."""
        out = [self.empresa(doc.get("nombre_base", "")), "%s %s" % (TITULOS.get(doc["tipo_comprobante"], ""),
               doc["numero_comprobante"]), "Fecha: %s" % doc.get("fecha", ""),
               "Cliente: %s %s" % (doc.get("codigo_cliente", ""), doc.get("nombre_cliente", "")), "-" * 32]
        for d in doc.get("detalle") or []:
            out.append("%s %s" % (d.get("codigo_articulo", ""), d.get("desc_articulo", "")))
            out.append("  %g x %.2f = %.2f" % (d.get("cantidad", 0), d.get("precio", 0),
                                              d.get("cantidad", 0) * d.get("precio", 0)))
        for c in doc.get("comprobantes") or []:
            out.append("%s %s %.2f" % (c.get("tipo_comprobante", ""), c.get("numero_comprobante", ""), c.get("importe", 0)))
        for v in doc.get("cuentas_fondo") or []:
            out.append("%s %.2f" % (v.get("desc_cuenta", ""), v.get("importe", 0)))
        out += ["-" * 32, "TOTAL: %.2f" % doc.get("total", 0)]
        out += [doc[k] for k in ("leyenda_1", "leyenda_2", "leyenda_3", "leyenda_4", "leyenda_5", "leyenda") if doc.get(k)]
        return out


def ticket(lineas):
    """The print text (typ) of the document's lines, fed past the tear bar."""
    return "\n".join(lineas) + "\n\n\n"


def pdf(lineas):
    """A one-page PDF that writes the given lines in Helvetica."""
    def esc(s):
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")
    texto = "BT /F1 10 Tf 40 800 Td 14 TL " + " ".join("(%s) '" % esc(l) for l in lineas) + " ET"
    flujo = texto.encode("latin-1", "replace")
    objs = [b"<< /Type /Catalog /Pages 2 0 R >>", b"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
            b"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
            b" /Resources << /Font << /F1 5 0 R >> >> >>",
            b"<< /Length %d >>\nstream\n" % len(flujo) + flujo + b"\nendstream",
            b"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"]
    out = bytearray(b"%PDF-1.4\n")
    offs = []
    for i, o in enumerate(objs):
        offs.append(len(out))
        out += b"%d 0 obj\n" % (i + 1) + o + b"\nendobj\n"
    xref = len(out)
    out += b"xref\n0 %d\n0000000000 65535 f \n" % (len(objs) + 1)
    out += b"".join(b"%010d 00000 n \n" % o for o in offs)
    out += b"trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n" % (len(objs) + 1, xref)
    return base64.b64encode(bytes(out)).decode()


def fecha(s):
    try:
        return datetime.datetime.strptime(s, "%d/%m/%Y").date()
    except (TypeError, ValueError):
        return None


def resumen(doc):
    """A saved document as the query and the pending lists show it."""
    return {k: doc.get(k) for k in ("tipo_comprobante", "talonario", "numero_comprobante", "fecha",
                                    "codigo_cliente", "nombre_cliente", "total", "estado")}


def contiene(valor, texto):
    return texto.lower() in str(valor or "").lower()


class Handler(BaseHTTPRequestHandler):
    store = None

    def send(self, code, obj):
        body = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def error(self, code, msg):
        self.send(code, {"uri": self.path, "error": msg,
                         "errores": [{"codigo_error": code, "desc_error": msg, "detalle_error": msg}]})

    def usuario(self):
        auth = self.headers.get("Authorization", "")
        try:
            user, pwd = base64.b64decode(auth[6:]).decode("utf-8").split(":", 1)
        except Exception:
            return None
        return user if auth.startswith("Basic ") and self.store.data["usuarios"].get(user) == pwd else None

    def do_GET(self):
        self.route("GET")

    def do_POST(self):
        self.route("POST")

    def route(self, method):
        user = self.usuario()
        if user is None:
            return self.error(401, "Usuario o contraseña incorrectos")
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query, keep_blank_values=True).items()}
        fn = getattr(self, ("post" if method == "POST" else "get") + u.path.replace("/", "_"), None)
        if fn is None:
            return self.error(404, "No existe " + u.path)
        body = None
        if method == "POST":
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))).decode("utf-8"))
        fn(q, user, body)

    def token_ok(self, q):
        hoy = datetime.date.today().strftime("%Y%m%d")
        esperado = hashlib.sha256((q.get("id", "") + hoy).encode("utf-8")).hexdigest()
        return q.get("cipher_text", "") == esperado

    def get_estado_servidor(self, q, user, body):
        self.send(200, {"resultado": "ESTADO_SERVIDOR_OK"})

    def get_empresas(self, q, user, body):
        self.send(200, [e for e in self.store.data["empresas"]
                        if "%s/%s" % (e["nombre_base"], user) in self.store.data["perfiles"]])

    def get_perfil(self, q, user, body):
        p = self.store.data["perfiles"].get("%s/%s" % (q.get("nombre_base"), q.get("usuario")))
        if p is None or q.get("usuario") != user:
            return self.error(404, "Perfil inexistente")
        p = copy.deepcopy(p)
        p["clientes_favoritos"] = [self.store.cliente(c) for c in p["clientes_favoritos"]]
        self.send(200, p)

    def get_clientes(self, q, user, body):
        t = q.get("q", "")
        self.send(200, [c for c in self.store.data["clientes"]
                        if any(contiene(c[k], t) for k in ("codigo_cliente", "nombre_cliente", "cuit", "domicilio"))])

    def get_cliente(self, q, user, body):
        c = self.store.cliente(q.get("codigo_cliente"))
        if c is None:
            return self.error(404, "Cliente inexistente")
        c = dict(c)
        c["saldo_cta_cte"] = round(sum(x["saldo_vencimiento"] for x in self.store.data["cuenta_corriente"]
                                       if x["codigo_cliente"] == c["codigo_cliente"]), 2)
        self.send(200, c)

    def get_articulos(self, q, user, body):
        campos = ("codigo_articulo", "desc_articulo", "sinonimo", "adicional", "codigo_barra")
        res = []
        for a in self.store.data["articulos"]:
            if "q" in q:
                ok = any(contiene(a[k], q["q"]) for k in campos)
            else:
                ok = all(contiene(a[k], q[k]) for k in campos if k in q)
            if ok:
                res.append(self.store.articulo_json(a, q.get("numero_lista")))
        self.send(200, res)

    def get_articulo(self, q, user, body):
        a = self.store.articulo(q.get("codigo")) or next(
            (x for x in self.store.data["articulos"] if x["codigo_barra"] == q.get("codigo")), None)
        if a is None:
            return self.error(404, "Artículo inexistente")
        self.send(200, self.store.articulo_json(a, q.get("numero_lista")))

    def get_stock(self, q, user, body):
        a = self.store.articulo(q.get("codigo"))
        if a is None:
            return self.error(404, "Artículo inexistente")
        self.send(200, self.store.articulo_json(a, q.get("numero_lista"), q.get("codigo_deposito")))

    def guardar(self, tipo, q, user, body):
        if not self.token_ok(q):
            return self.error(403, "Dispositivo no autorizado")
        body["nombre_base"] = q.get("nombre_base", "")
        doc = self.store.guardar(tipo, body, user)
        r = {k: v for k, v in doc.items() if k != "firma"}
        lineas = self.store.lineas(doc)
        r.update(pdf=pdf(lineas), typ=ticket(lineas), copias_typ=1)
        self.imprimir(q, user, body.get("id_impresora_ip"), r["typ"])
        print("Grabado %s %s de %s" % (tipo, doc["numero_comprobante"], user), flush=True)
        self.send(200, r)

    def post_pedido(self, q, user, body):
        self.guardar("PED", q, user, body)

    def post_cotiza(self, q, user, body):
        self.guardar("COT", q, user, body)

    def post_comprobante(self, q, user, body):
        self.guardar("FAC", q, user, body)

    def post_remito(self, q, user, body):
        self.guardar("REM", q, user, body)

    def post_recibo(self, q, user, body):
        self.guardar("REC", q, user, body)

    def get_cuenta_corriente(self, q, user, body):
        self.send(200, [c for c in self.store.data["cuenta_corriente"]
                        if c["codigo_cliente"] == q.get("codigo_cliente") and c["saldo_vencimiento"] > 0])

    def get_consulta_comprobantes(self, q, user, body):
        desde, hasta = fecha(q.get("fecha_desde")), fecha(q.get("fecha_hasta"))
        res = []
        for d in self.store.docs:
            f = fecha(d.get("fecha"))
            if d["tipo_comprobante"] != q.get("tipo_comprobante") or (q.get("usuario_ingreso") and
                                                                       d["usuario_ingreso"] != q["usuario_ingreso"]):
                continue
            if (desde and (f is None or f < desde)) or (hasta and (f is None or f > hasta)):
                continue
            if not (contiene(d["nombre_cliente"], q.get("texto_cliente", "")) or
                    contiene(d["codigo_cliente"], q.get("texto_cliente", ""))):
                continue
            res.append(resumen(d))
        self.send(200, res)

    def documento(self, q):
        d = self.store.buscar(q.get("tipo_comprobante"), q.get("talonario"), q.get("numero_comprobante", ""))
        if d is None:
            self.error(404, "Comprobante inexistente")
        return d

    def get_pdf_comprobante(self, q, user, body):
        d = self.documento(q)
        if d:
            self.send(200, {"tipo_comprobante": d["tipo_comprobante"], "numero_comprobante": d["numero_comprobante"],
                            "pdf": pdf(self.store.lineas(d))})

    def get_pdf_email(self, q, user, body):
        d = self.documento(q)
        if d:
            cli = self.store.cliente(d["codigo_cliente"]) or d.get("datos_cliente") or {}
            nombre = "%s_%s.pdf" % (d["tipo_comprobante"], d["numero_comprobante"])
            with open(self.store.mail_log, "a", encoding="utf-8") as f:
                f.write("Para: %s\nAsunto: %s %s\nAdjunto: %s (%d bytes)\n\n" % (
                    cli.get("e_mail", ""), TITULOS[d["tipo_comprobante"]], d["numero_comprobante"], nombre,
                    len(base64.b64decode(pdf(self.store.lineas(d))))))
            self.send(200, {"resultado": "ENVIADO", "e_mail": cli.get("e_mail", "")})

    def get_typ_comprobante(self, q, user, body):
        d = self.documento(q)
        if d:
            typ = ticket(self.store.lineas(d))
            self.imprimir(q, user, q.get("id_impresora_ip"), typ)
            self.send(200, {"typ": typ, "copias_typ": 1})

    def imprimir(self, q, user, id_impresora, typ):
        """Sends the print text to the profile's network printer of that id; one that does not answer is logged."""
        perfil = self.store.data["perfiles"].get("%s/%s" % (q.get("nombre_base"), user)) or {}
        i = next((i for i in perfil.get("impresoras_ip", []) if str(i["id_impresora_ip"]) == str(id_impresora)), None)
        if i is None or str(id_impresora) == "0":
            return

        def enviar():
            try:
                with socket.create_connection((i["ip_dns"], i["puerto"]), timeout=10) as s:
                    s.sendall(b"\x1b@" + typ.encode("cp1252", "replace"))
            except OSError as e:
                print("Impresora %s sin respuesta: %s" % (i["descripcion"], e), flush=True)
        threading.Thread(target=enviar, daemon=True).start()

    def pendientes(self, path, q):
        origen, destino = PENDIENTES[path]
        self.send(200, [resumen(d) for d in self.store.docs if d["tipo_comprobante"] == origen
                        and d["codigo_cliente"] == q.get("codigo_cliente")
                        and any(l["pendiente"].get(destino, 0) > 0 for l in d.get("detalle") or [])])

    def detalle(self, path, q):
        origen, destino = DETALLES[path]
        d = self.store.buscar(origen, q.get("talonario"), q.get("numero_comprobante", ""))
        if d is None:
            return self.error(404, "Comprobante inexistente")
        pre = "cotiza" if origen == "COT" else "pedido"
        res = []
        for l in d.get("detalle") or []:
            pend = l["pendiente"].get(destino, 0)
            a = self.store.articulo(l.get("codigo_articulo"))
            if pend <= 0:
                continue
            r = self.store.articulo_json(a, q.get("numero_lista")) if a else {"codigo_articulo": l.get("codigo_articulo")}
            r.update({"desc_articulo": l.get("desc_articulo", r.get("desc_articulo")), "precio": l.get("precio", 0),
                      "talonario_" + pre: d["talonario"], "numero_" + pre: d["numero_comprobante"],
                      ("cantidad_cotiza" if origen == "COT" else "cantidad_pendiente"): pend,
                      "renglon_" + pre: l["renglon"]})
            res.append(r)
        self.send(200, res)

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.command, self.path))


for _p in PENDIENTES:
    setattr(Handler, "get" + _p.replace("/", "_"), lambda self, q, u, b, p=_p: self.pendientes(p, q))
for _p in DETALLES:
    setattr(Handler, "get" + _p.replace("/", "_"), lambda self, q, u, b, p=_p: self.detalle(p, q))


def main():
    ap = argparse.ArgumentParser()
    ap.add_argument("port", nargs="?", type=int, default=8080)
    ap.add_argument("--data", default=os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"))
    ap.add_argument("--printer-port", type=int, help="port of the network printer stand-in, set in the profile")
    ap.add_argument("--mail-log", default=os.path.join(tempfile.gettempdir(), "pedidos_correo.log"))
    a = ap.parse_args()
    with open(a.data, encoding="utf-8") as f:
        Handler.store = Store(json.load(f), a.mail_log)
    if a.printer_port:
        for p in Handler.store.data["perfiles"].values():
            for i in p["impresoras_ip"]:
                i["puerto"] = a.printer_port
    srv = ThreadingHTTPServer(("", a.port), Handler)
    print("REST stand-in on port %d" % srv.server_address[1], flush=True)
    srv.serve_forever()


if __name__ == "__main__":
    main()
