package com.bradatro.eforp.service.http;

interface IHOSTService {
	boolean sendMessage(String message);
}
