-- Base de datos del servidor RAD: mariadb -uroot < sql/rad.sql
-- Se puede cargar de nuevo sin error; no borra datos.

CREATE DATABASE IF NOT EXISTS RAD DEFAULT CHARACTER SET utf8mb4;

CREATE USER IF NOT EXISTS 'RADServer'@'localhost' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT SELECT, INSERT, UPDATE, DELETE ON RAD.* TO 'RADServer'@'localhost';
-- el driver entra por TCP; con skip-name-resolve esa conexion es de 127.0.0.1, no de localhost
CREATE USER IF NOT EXISTS 'RADServer'@'127.0.0.1' IDENTIFIED BY 'DB_PASSWORD_PLACEHOLDER';
GRANT SELECT, INSERT, UPDATE, DELETE ON RAD.* TO 'RADServer'@'127.0.0.1';

USE RAD;

-- tipo: Alumno, Profesor o Administrador
CREATE TABLE IF NOT EXISTS usuario (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	tipo VARCHAR(20),
	grupo INT,
	codigo_a VARCHAR(50),
	contrasenya VARCHAR(50),
	apellido_p VARCHAR(50),
	apellido_m VARCHAR(50),
	nombres VARCHAR(100),
	alias VARCHAR(50),
	correo_e VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS grupo (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	nombre VARCHAR(100)
);

-- estado: 0 abierta, 1 cerrada
CREATE TABLE IF NOT EXISTS sesion_grupo (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	grupo INT,
	inicio DATETIME,
	fin DATETIME NULL,
	estado INT
);

CREATE TABLE IF NOT EXISTS sesion_equipo (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	s_grupo INT,
	inicio DATETIME,
	estado INT
);

CREATE TABLE IF NOT EXISTS sesion_alumno (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	s_equipo INT,
	alumno INT
);

CREATE TABLE IF NOT EXISTS escena (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	codebase VARCHAR(255),
	archivo VARCHAR(255),
	nombre VARCHAR(255),
	applet BLOB,
	infoind BLOB,
	infoest BLOB
);

CREATE TABLE IF NOT EXISTS actividad (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	s_equipo INT,
	escena INT,
	inicio DATETIME,
	fin DATETIME NULL,
	nota INT NULL,
	aciertos INT NULL,
	errores INT NULL
);

CREATE TABLE IF NOT EXISTS accion (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	actividad INT,
	segundos INT,
	centesimas INT,
	tipo VARCHAR(50),
	nombre VARCHAR(255)
);

CREATE TABLE IF NOT EXISTS parametro (
	id INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	accion INT,
	identificador VARCHAR(100),
	valor VARCHAR(255)
);

-- administrador que usa ServerClose por omision
INSERT INTO usuario (tipo, codigo_a, contrasenya, nombres)
	SELECT 'Administrador', 'RADServer', 'CLOSE_PASSWORD_PLACEHOLDER', 'Administrador RAD' FROM DUAL
	WHERE NOT EXISTS (SELECT 1 FROM usuario WHERE codigo_a='RADServer');
