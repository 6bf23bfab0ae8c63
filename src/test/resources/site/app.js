var answer = 1;
