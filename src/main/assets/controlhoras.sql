CREATE TABLE albaran (_id INTEGER PRIMARY KEY AUTOINCREMENT, fecha TEXT, hora_inicio INTEGER, hora_fin INTEGER, total_horas INTEGER, id_cliente INTEGER, cliente TEXT, es_firmado INTEGER DEFAULT 0, observaciones TEXT, num_albaran TEXT, actuacion TEXT);
CREATE TABLE clientes (_id INTEGER PRIMARY KEY AUTOINCREMENT, nombre TEXT, direccion TEXT, telefono TEXT, email TEXT, cif TEXT);
CREATE TABLE tarea (_id INTEGER PRIMARY KEY AUTOINCREMENT, tipo TEXT, borrado INTEGER DEFAULT 0);
CREATE TABLE empresa (_id INTEGER PRIMARY KEY, nombre TEXT, direccion TEXT, telefono TEXT, email TEXT, cif TEXT, trabajador TEXT, logotipo TEXT);
CREATE TABLE configuracion (idempresa INTEGER PRIMARY KEY, next_num_albaran INTEGER);
CREATE TABLE version (numeroVersion INTEGER);
INSERT INTO version (numeroVersion) VALUES (1);
