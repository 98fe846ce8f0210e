echo "load orders of $1"
